package com.jaltalin.linkus.model;

/**
 * A selectable tag: a label (resource id or number) with its value. defaultCheck marks a tag that
 * is taken already and can't be picked; for editable properties select means "may be edited".
 */
public class TagModel {
    private int tag;
    private String value;
    private boolean select;
    private boolean defaultCheck;

    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDefaultCheck() {
        return defaultCheck;
    }

    public void setDefaultCheck(boolean defaultCheck) {
        this.defaultCheck = defaultCheck;
    }

    public TagModel(int tag, boolean select) {
        this.tag = tag;
        this.select = select;
    }

    public TagModel(int tag, String value, boolean select) {
        this.tag = tag;
        this.value = value;
        this.select = select;
    }
}
