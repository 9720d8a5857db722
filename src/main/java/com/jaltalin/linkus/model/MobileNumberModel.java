package com.jaltalin.linkus.model;

/**
 * One number of a phone contact and its number-kind key (a ContactListHelper label key).
 */
public class MobileNumberModel {
    private String value;
    private int numberKey;

    public String getValue() {
        return value;
    }

    public int getNumberKey() {
        return numberKey;
    }

    public MobileNumberModel(String value, int numberKey) {
        this.value = value;
        this.numberKey = numberKey;
    }
}
