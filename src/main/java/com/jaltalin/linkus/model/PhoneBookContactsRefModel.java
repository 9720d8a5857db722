package com.jaltalin.linkus.model;

import androidx.room.Entity;

/**
 * Membership of a company contact (cid) in a phonebook (pid).
 */
@Entity(tableName = "phonebook_contacts_ref", primaryKeys = {"pid", "cid"})
public class PhoneBookContactsRefModel {
    private int pid;
    private int cid;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
