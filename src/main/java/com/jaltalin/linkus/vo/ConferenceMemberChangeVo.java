/*
 * A bean with one String field per member attribute, named in snake_case so each field, getter and
 * setter lines up with a key of the event data. Every value arrives as text.
 */
package com.jaltalin.linkus.vo;

/**
 * A member of a web conference as the member-change event lists it.
 */
public class ConferenceMemberChangeVo {
    private String ext_num;
    private String call_id;
    private String channel_id;
    /**
     * Stored as text, not a boolean; callers compare its value themselves.
     */
    private String mute_status;

    public String getExt_num() {
        return ext_num;
    }

    public void setExt_num(String ext_num) {
        this.ext_num = ext_num;
    }

    public String getCall_id() {
        return call_id;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getMute_status() {
        return mute_status;
    }

    public void setMute_status(String mute_status) {
        this.mute_status = mute_status;
    }
}
