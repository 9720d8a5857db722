/*
 * Room entity in the menu_permission table, with one int column per menu flag and an int key. Room
 * reads and writes the private fields through the paired getters and setters, so each column needs
 * both.
 */
package com.jaltalin.linkus.business.pbxpermission.vo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Which menus the PBX lets this user see (1 shown, 0 hidden); one row.
 */
@Entity(tableName = "menu_permission")
public class MenuPermissionVo {
    @PrimaryKey
    private int id;
    /**
     * Every flag is stored as an int, not a boolean, so the code that reads it must compare
     * against 1 or 0.
     */
    private int extension;
    private int contact;
    private int chat;
    private int videoConference;
    private int mobileConference;
    private int callLogs;
    private int voicemail;
    private int recording;
    private int setting;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExtension() {
        return extension;
    }

    public void setExtension(int extension) {
        this.extension = extension;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public int getVideoConference() {
        return videoConference;
    }

    public void setVideoConference(int videoConference) {
        this.videoConference = videoConference;
    }

    public int getMobileConference() {
        return mobileConference;
    }

    public void setMobileConference(int mobileConference) {
        this.mobileConference = mobileConference;
    }

    public int getCallLogs() {
        return callLogs;
    }

    public void setCallLogs(int callLogs) {
        this.callLogs = callLogs;
    }

    public int getVoicemail() {
        return voicemail;
    }

    public void setVoicemail(int voicemail) {
        this.voicemail = voicemail;
    }

    public int getRecording() {
        return recording;
    }

    public void setRecording(int recording) {
        this.recording = recording;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }
}
