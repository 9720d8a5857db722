/*
 * Room entity for table contacts_version that keeps the same set of markers twice, once for
 * company and once for personal contacts: the largest id, the low and high bounds of deleted ids,
 * and a last update time. A permission text, a limit flag and a group value sit beside them.
 * Setters store values as given, so keeping each bound pair in order is up to the code that writes
 * them.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Sync state of the company and personal contacts (one row): highest ids seen, deleted-id ranges,
 * update times and whether the PBX's contact limit is reached.
 */
@Entity(tableName = "contacts_version")
public class ContactsVersionModel {
    /**
     * Primitive int key with autoGenerate: Room treats 0 as unset and assigns a new id on insert,
     * so inserting a freshly built object twice yields two rows unless the id is set first.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    private String companyPermission;
    private int companyMaxId;
    /**
     * Deleted ids are described by a min and max pair, not a list, so only one span is held per
     * contact kind: for example min 5 and max 9 bound ids 5 to 9.
     */
    private int delCompanyMaxId;
    private int delCompanyMinId;
    private long companyUpdateTime;
    private int personalMaxId;
    /**
     * The personal pair mirrors the company one, and the two are updated through separate setters,
     * so changing one kind leaves the other untouched.
     */
    private int delPersonalMaxId;
    private int delPersonalMinId;
    private long personalUpdateTime;
    /**
     * Stored by Room as an integer column holding 0 or 1; it defaults to false on a new object.
     */
    private boolean reachLimit;
    private int contactsGroup;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyPermission() {
        return companyPermission;
    }

    public void setCompanyPermission(String companyPermission) {
        this.companyPermission = companyPermission;
    }

    public int getCompanyMaxId() {
        return companyMaxId;
    }

    public void setCompanyMaxId(int companyMaxId) {
        this.companyMaxId = companyMaxId;
    }

    public int getDelCompanyMaxId() {
        return delCompanyMaxId;
    }

    public void setDelCompanyMaxId(int delCompanyMaxId) {
        this.delCompanyMaxId = delCompanyMaxId;
    }

    public int getDelCompanyMinId() {
        return delCompanyMinId;
    }

    public void setDelCompanyMinId(int delCompanyMinId) {
        this.delCompanyMinId = delCompanyMinId;
    }

    public long getCompanyUpdateTime() {
        return companyUpdateTime;
    }

    public void setCompanyUpdateTime(long companyUpdateTime) {
        this.companyUpdateTime = companyUpdateTime;
    }

    public int getPersonalMaxId() {
        return personalMaxId;
    }

    public void setPersonalMaxId(int personalMaxId) {
        this.personalMaxId = personalMaxId;
    }

    public int getDelPersonalMaxId() {
        return delPersonalMaxId;
    }

    public void setDelPersonalMaxId(int delPersonalMaxId) {
        this.delPersonalMaxId = delPersonalMaxId;
    }

    public int getDelPersonalMinId() {
        return delPersonalMinId;
    }

    public void setDelPersonalMinId(int delPersonalMinId) {
        this.delPersonalMinId = delPersonalMinId;
    }

    public long getPersonalUpdateTime() {
        return personalUpdateTime;
    }

    public void setPersonalUpdateTime(long personalUpdateTime) {
        this.personalUpdateTime = personalUpdateTime;
    }

    public boolean isReachLimit() {
        return reachLimit;
    }

    public void setReachLimit(boolean reachLimit) {
        this.reachLimit = reachLimit;
    }

    public int getContactsGroup() {
        return contactsGroup;
    }

    public void setContactsGroup(int contactsGroup) {
        this.contactsGroup = contactsGroup;
    }
}
