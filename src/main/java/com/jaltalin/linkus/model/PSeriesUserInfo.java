/*
 * Holds the logged-in user's P-series extension record as one row of the Room table
 * pseries_user_info. Room reads and writes the private fields through the getter and setter pairs.
 * Every field except presence_list maps to a column named exactly like the field, so renaming a
 * field changes the table schema. presence_list is marked @Ignore, so it lives only in memory and
 * must be set again after a row is read back. No method checks or converts a value; each string
 * and int passes through unchanged.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * The P-series PBX's "extension" object of the logged-in user: its settings, IM account,
 * presence switches and presence list. Property names are the PBX's JSON keys.
 */
@Entity(tableName = "pseries_user_info")
public class PSeriesUserInfo {
    @PrimaryKey
    private int id;
    /**
     * Kept as the raw string; this class does no value check or mapping.
     */
    private String presence_status;
    @Ignore
    private List<PSeriesPresenceModel> presence_list;
    private int temporary_presence_expire_time;
    /**
     * The four presence switches are strings, not booleans or ints. Their on and off values are
     * whatever text was set, and must be compared as strings.
     */
    private String presence_break_time_switch;
    private String presence_holiday_switch;
    private String presence_office_time_switch;
    private String presence_other_time_switch;
    private String collaboration_type;
    /**
     * The enb_ values are plain ints with no range check; any int set here is stored and returned
     * unchanged.
     */
    private int enb_all_busy_mode;
    private int enb_ctl_record;
    private int enb_view_record;
    private int enb_desktop_client;
    private int enb_web_client;
    /**
     * The IM values are ordinary text columns like the rest, so they persist in the table together
     * with the settings.
     */
    private String im_app_key;
    private String im_id;
    private String im_token;
    /**
     * tfa_enable is an int while tfa_type is text; they are independent fields and nothing here
     * keeps them consistent.
     */
    private int tfa_enable;
    private String tfa_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPresence_status() {
        return presence_status;
    }

    public void setPresence_status(String presence_status) {
        this.presence_status = presence_status;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it show in this object.
     * It is null if never set and after a Room load.
     */
    public List<PSeriesPresenceModel> getPresence_list() {
        return presence_list;
    }

    /**
     * Keeps the reference passed in, so later changes to that list are seen here. Room never saves
     * this list.
     */
    public void setPresence_list(List<PSeriesPresenceModel> presence_list) {
        this.presence_list = presence_list;
    }

    public int getTemporary_presence_expire_time() {
        return temporary_presence_expire_time;
    }

    public void setTemporary_presence_expire_time(int temporary_presence_expire_time) {
        this.temporary_presence_expire_time = temporary_presence_expire_time;
    }

    public String getPresence_break_time_switch() {
        return presence_break_time_switch;
    }

    public void setPresence_break_time_switch(String presence_break_time_switch) {
        this.presence_break_time_switch = presence_break_time_switch;
    }

    public String getPresence_holiday_switch() {
        return presence_holiday_switch;
    }

    public void setPresence_holiday_switch(String presence_holiday_switch) {
        this.presence_holiday_switch = presence_holiday_switch;
    }

    public String getPresence_office_time_switch() {
        return presence_office_time_switch;
    }

    public void setPresence_office_time_switch(String presence_office_time_switch) {
        this.presence_office_time_switch = presence_office_time_switch;
    }

    public String getPresence_other_time_switch() {
        return presence_other_time_switch;
    }

    public void setPresence_other_time_switch(String presence_other_time_switch) {
        this.presence_other_time_switch = presence_other_time_switch;
    }

    public String getCollaboration_type() {
        return collaboration_type;
    }

    public void setCollaboration_type(String collaboration_type) {
        this.collaboration_type = collaboration_type;
    }

    public int getEnb_all_busy_mode() {
        return enb_all_busy_mode;
    }

    public void setEnb_all_busy_mode(int enb_all_busy_mode) {
        this.enb_all_busy_mode = enb_all_busy_mode;
    }

    public int getEnb_ctl_record() {
        return enb_ctl_record;
    }

    public void setEnb_ctl_record(int enb_ctl_record) {
        this.enb_ctl_record = enb_ctl_record;
    }

    public int getEnb_view_record() {
        return enb_view_record;
    }

    public void setEnb_view_record(int enb_view_record) {
        this.enb_view_record = enb_view_record;
    }

    public int getEnb_desktop_client() {
        return enb_desktop_client;
    }

    public void setEnb_desktop_client(int enb_desktop_client) {
        this.enb_desktop_client = enb_desktop_client;
    }

    public int getEnb_web_client() {
        return enb_web_client;
    }

    public void setEnb_web_client(int enb_web_client) {
        this.enb_web_client = enb_web_client;
    }

    public String getIm_app_key() {
        return im_app_key;
    }

    public void setIm_app_key(String im_app_key) {
        this.im_app_key = im_app_key;
    }

    public String getIm_id() {
        return im_id;
    }

    public void setIm_id(String im_id) {
        this.im_id = im_id;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public int getTfa_enable() {
        return tfa_enable;
    }

    public void setTfa_enable(int tfa_enable) {
        this.tfa_enable = tfa_enable;
    }

    public String getTfa_type() {
        return tfa_type;
    }

    public void setTfa_type(String tfa_type) {
        this.tfa_type = tfa_type;
    }
}
