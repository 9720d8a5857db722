/*
 * Stores one pair of organization id and extension id as a row of organization_ref; the composite
 * primary key allows each pair once.
 */
package com.jaltalin.linkus.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Membership of an extension in an organization, as the PBX sends it in "organization_member".
 */
@Entity(tableName = "organization_ref", primaryKeys = {"org_id", "ext_id"})
public class OrganizationRefModel {
    private int org_id;
    private int ext_id;
    // The field initialiser makes new objects start at 1, while defaultValue sets the column's SQL
    // default for rows written without this column.
    @ColumnInfo(defaultValue = "1")
    private int visibility = 1;

    public int getOrg_id() {
        return org_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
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
