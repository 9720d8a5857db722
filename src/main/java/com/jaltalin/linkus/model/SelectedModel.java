package com.jaltalin.linkus.model;

/**
 * A participant picked for a conference or multi-party call: the picked item's id and type, the
 * number (and with the route prefix applied), its name and its photo JSON.
 */
public class SelectedModel {
    private long id;
    private int itemType;
    private String number;
    private String prefix;
    private String prefixedNumber;
    private String name;
    private String photoUri;

    public long getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefixedNumber() {
        return prefixedNumber;
    }

    public void setPrefixedNumber(String prefixedNumber) {
        this.prefixedNumber = prefixedNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public SelectedModel(long id, int itemType, String number, String prefix, String photoUri) {
        this.id = id;
        this.itemType = itemType;
        this.number = number;
        this.prefix = prefix;
        this.photoUri = photoUri;
    }
}
