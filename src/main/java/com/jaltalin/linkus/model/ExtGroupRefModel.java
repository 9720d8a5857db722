/*
 * Room join table ext_group_ref with a composite key of group_id and ext_id, so each extension can
 * appear at most once in a given group.
 */
package com.jaltalin.linkus.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Membership of an extension in an extension group.
 */
@Entity(tableName = "ext_group_ref", primaryKeys = {"group_id", "ext_id"})
public class ExtGroupRefModel {
    private int group_id;
    private int ext_id;
    // The SQL default and the field initialiser both give 1, so rows inserted without this column
    // and objects built in Java agree on the starting value.
    @ColumnInfo(defaultValue = "1")
    private int visibility = 1;

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getExt_id() {
        return ext_id;
    }

    public void setExt_id(int ext_id) {
        this.ext_id = ext_id;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
