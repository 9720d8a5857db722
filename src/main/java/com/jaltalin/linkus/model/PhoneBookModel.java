package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A company phonebook. permission: 0 none, 1 view, 2 manage; member_select "sel_all" = holds every
 * company contact, "sel_specific" = holds the contacts put in it; tag and status as the PBX sends them. Row -2 holds the totals of viewable (total) and manageable (mgrTotal) contacts.
 */
@Entity(tableName = "phonebook")
public class PhoneBookModel {
    @PrimaryKey
    private int id;
    private String name;
    private String member_select;
    private int permission;
    private int sortOrder;
    private int total;
    private int mgrTotal;
    private String tag;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMember_select() {
        return member_select;
    }

    public void setMember_select(String member_select) {
        this.member_select = member_select;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMgrTotal() {
        return mgrTotal;
    }

    public void setMgrTotal(int mgrTotal) {
        this.mgrTotal = mgrTotal;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
