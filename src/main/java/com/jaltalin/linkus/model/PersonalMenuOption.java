package com.jaltalin.linkus.model;

/**
 * One destination option of the PBX (ring group, queue, IVR, greeting, group voicemail): its id
 * value, its name (text) and its number (text2).
 */
public class PersonalMenuOption {
    private String value;
    private String text;
    private String text2;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
