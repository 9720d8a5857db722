package com.jaltalin.linkus.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One editable row of a contact's number or field list: its label (a string resource), its value
 * and the row type (0 = value row, 1 = the "add number" row).
 */
public class NumberItemModel implements MultiItemEntity {
    private int tag;
    private String number;
    private int itemType;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public NumberItemModel(int tag, String number, int itemType) {
        this.tag = tag;
        this.number = number;
        this.itemType = itemType;
    }
}
