package com.jaltalin.linkus.message.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import app.support.AppManager;

/**
 * A party of a PBX message conversation (keys = field names of the message JSON): its number
 * (user_no), name, kind (user_type 1 = an extension of this PBX), the contact it matches and its
 * avatar.
 */
public class UserVo implements Serializable {
    private String user_no;
    private String username;
    private String name;
    private int user_type;
    private String user_source;
    private String contact_id;
    private String contact_type;
    private String avatar;

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getUser_source() {
        return user_source;
    }

    public void setUser_source(String user_source) {
        this.user_source = user_source;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The photo JSON the avatar views draw for this party: the photo of the contact with its
     * number, or the letter avatar of its name.
     */
    @JSONField(serialize = false)
    public String getPhotoPath() {
        return AppManager.getPhotoJson(user_no);
    }
}
