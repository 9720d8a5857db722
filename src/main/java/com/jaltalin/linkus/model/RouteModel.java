package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * An outbound route prefix. custom: "0" = synced from the PBX, "1" = added by the user, "2" = the
 * "custom prefix" menu entry (built in memory, never stored).
 */
@Entity(tableName = "route")
public class RouteModel implements Serializable {
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String name;
    private String prefix;
    private String custom;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
