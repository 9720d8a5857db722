/*
 * Serializable holder of one member's name, number and read flag; read defaults to false, so a new
 * object counts as unread until setRead(true) is called.
 */
package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * Read status of a group voicemail for one member of the group.
 */
public class GVReadStatusModel implements Serializable {
    private String name;
    private String number;
    private boolean read;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
