/*
 * Plain holder for fastjson, whose annotations let two fields be read under alternate keys. The
 * last two fields have no alias and hold display values set beside the parsed ones.
 */
package com.jaltalin.linkus.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Registration status and presence of one extension, as the extension-status event lists them.
 * presencePrefix and presenceSrc are the presence's display text and icon.
 */
public class ExtensionStatusModel {
    private int extId;
    /**
     * alternateNames only affects parsing: fastjson fills this field from either "extension" or
     * "ext_num", while serialized output still uses the field name.
     */
    @JSONField(alternateNames = {"ext_num"})
    private String extension;
    private int status;
    /**
     * Parsed from "presenceId" or "presence_status"; kept as a string, unlike the numeric status
     * field.
     */
    @JSONField(alternateNames = {"presence_status"})
    private String presenceId;
    private String presencePrefix;
    /**
     * An int that stays 0 until assigned, so a status parsed from JSON carries no icon until a
     * caller sets one.
     */
    private int presenceSrc;

    public int getExtId() {
        return extId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public String getPresencePrefix() {
        return presencePrefix;
    }

    public void setPresencePrefix(String presencePrefix) {
        this.presencePrefix = presencePrefix;
    }

    public int getPresenceSrc() {
        return presenceSrc;
    }

    public void setPresenceSrc(int presenceSrc) {
        this.presenceSrc = presenceSrc;
    }
}
