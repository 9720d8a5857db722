/*
 * Holds one row of the audio popup: a display name, an icon resource, whether it matches the
 * current route, whether it is the final row, and its route value. All fields are set once in the
 * constructor.
 */
package com.jaltalin.linkus.widget.popup.audio;

public class SoundItem {

    private String name;
    private int icon;
    private boolean selected;
    private boolean last;
    private int value;

    public SoundItem(String name, int icon, boolean selected, boolean last, int value) {
        this.name = name;
        this.icon = icon;
        this.selected = selected;
        this.last = last;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isSelected() {
        return selected;
    }
}
