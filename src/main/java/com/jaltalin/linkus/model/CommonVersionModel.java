/*
 * Room entity for table common_version whose columns are version markers and flags of several
 * synced data sets. The class only stores them; comparing these against newer values to decide
 * what to resync is up to its callers.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Sync versions of the extension, phonebook, organization, group and permission data (one row).
 */
@Entity(tableName = "common_version")
public class CommonVersionModel {
    /**
     * A boxed Long so a fresh, unsaved row can carry null and Room assigns the key on insert; with
     * autoGenerate Room would also treat a primitive 0 as unset.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private int extVersion;
    private int extMaxDelVersion;
    /**
     * The phonebook, organization and group versions are strings while the extension and
     * permission versions are ints, so the string ones cannot be ordered numerically without
     * parsing: as text, "10" sorts before "9".
     */
    private String pbVersion;
    private int pbReachLimit;
    private String orgVersion;
    private int enbOrganizationRoot;
    private String groupVersion;
    /**
     * Primitive int defaults to 0, so a row that was never filled reads as version 0 rather than
     * as missing.
     */
    private int permissionVersion;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getExtVersion() {
        return extVersion;
    }

    public void setExtVersion(int extVersion) {
        this.extVersion = extVersion;
    }

    public int getExtMaxDelVersion() {
        return extMaxDelVersion;
    }

    public void setExtMaxDelVersion(int extMaxDelVersion) {
        this.extMaxDelVersion = extMaxDelVersion;
    }

    public String getPbVersion() {
        return pbVersion;
    }

    public void setPbVersion(String pbVersion) {
        this.pbVersion = pbVersion;
    }

    public int getPbReachLimit() {
        return pbReachLimit;
    }

    public void setPbReachLimit(int pbReachLimit) {
        this.pbReachLimit = pbReachLimit;
    }

    public String getOrgVersion() {
        return orgVersion;
    }

    public void setOrgVersion(String orgVersion) {
        this.orgVersion = orgVersion;
    }

    public int getEnbOrganizationRoot() {
        return enbOrganizationRoot;
    }

    public void setEnbOrganizationRoot(int enbOrganizationRoot) {
        this.enbOrganizationRoot = enbOrganizationRoot;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public int getPermissionVersion() {
        return permissionVersion;
    }

    public void setPermissionVersion(int permissionVersion) {
        this.permissionVersion = permissionVersion;
    }
}
