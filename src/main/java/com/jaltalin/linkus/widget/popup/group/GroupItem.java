/*
 * Holds one row of the group picker: a display name or string resource, an optional count, an
 * arbitrary payload, a selected flag and an id. GroupAdapter reads it to decide what each row
 * shows.
 */
package com.jaltalin.linkus.widget.popup.group;

/**
 * group select item
 */
public class GroupItem {
    private String name;
    /**
     * -1 means no string resource; no setter changes it, so it stays -1.
     */
    private int textResId = -1;
    /**
     * -1 means the count is unknown; the adapter shows it as "(0)".
     */
    private int count = -1;
    /**
     * Any object may go here, but only a PhoneBookModel makes the adapter show a tag.
     */
    private Object data;
    private boolean selected;
    /**
     * Stays 0 unless set. The value -1 makes the adapter show the star.
     */
    private int id;

    public GroupItem(String name,boolean selected) {
        this.name = name;
        this.selected=selected;
    }

    public GroupItem(String name, Object data,boolean selected) {
        this.name = name;
        this.data = data;
        this.selected=selected;
    }

    public GroupItem(String name, Object data,int count) {
        this.name = name;
        this.data = data;
        this.count=count;
    }

    public GroupItem(String name,int id,int count) {
        this.id = id;
        this.name = name;
        this.count=count;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextResId() {
        return textResId;
    }

    public Object getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
