/*
 * Room entity for table linked_id that stores one row per call identifier and start time, together
 * with two small integer status fields. The class does no checks, so the state codes and any
 * uniqueness of linkedId with startTimestamp are kept by the code that writes rows.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Handling state of one PBX call (linked id + start time): 0 new, 1 answered, 2 and 3 ended;
 * noticationStatus 1 once its missed-call notice was shown.
 */
@Entity(tableName = "linked_id")
public class LinkedIdModel {
    /**
     * A boxed Long so a fresh row carries null and Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String linkedId;
    /**
     * Boxed as well, so the column may hold null, unlike the primitive status fields, which
     * default to 0.
     */
    private Long startTimestamp;
    private int state;
    private int noticationStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNoticationStatus() {
        return noticationStatus;
    }

    public void setNoticationStatus(int noticationStatus) {
        this.noticationStatus = noticationStatus;
    }
}
