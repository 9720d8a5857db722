/*
 * Plain data holder for one call's details, filled by fastjson when it parses the "call" object
 * inside CallDeviceVo. Its property names come from the snake_case getters and setters, which
 * match the JSON keys one to one. Nothing is validated, so an absent key leaves strings null and
 * numbers 0.
 */
package com.jaltalin.linkus.vo;

public class CallVo {

    private long bridge_timestamp;
    private String calling_name;
    private String calling_number;
    private String channel_id;
    /**
     * This field and is_video_call are ints rather than booleans. Readers must compare them
     * against numeric values, and a missing key reads as 0.
     */
    private int is_can_switch;
    private int is_video_call;
    private String unique_id;

    public long getBridge_timestamp() {
        return bridge_timestamp;
    }

    public String getCalling_name() {
        return calling_name;
    }

    public String getCalling_number() {
        return calling_number;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getIs_can_switch() {
        return is_can_switch;
    }

    public int getIs_video_call() {
        return is_video_call;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setBridge_timestamp(long bridge_timestamp) {
        this.bridge_timestamp = bridge_timestamp;
    }

    public void setCalling_name(String calling_name) {
        this.calling_name = calling_name;
    }

    public void setCalling_number(String calling_number) {
        this.calling_number = calling_number;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setIs_can_switch(int is_can_switch) {
        this.is_can_switch = is_can_switch;
    }

    public void setIs_video_call(int is_video_call) {
        this.is_video_call = is_video_call;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }
}
