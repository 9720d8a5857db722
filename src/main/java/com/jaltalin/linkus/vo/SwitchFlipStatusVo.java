package com.jaltalin.linkus.vo;

/**
 * Progress of moving a call between devices (call_type "switch" or "flip"): result "begin", "end" or
 * "fail" with an error code, the old and new SIP call ids and how long the old call had been
 * answered (seconds).
 */
public class SwitchFlipStatusVo {
    private String call_type;
    private String result;
    private int err_code;
    private String old_call_id;
    private String new_call_id;
    private long old_answered_time;

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public String getOld_call_id() {
        return old_call_id;
    }

    public void setOld_call_id(String old_call_id) {
        this.old_call_id = old_call_id;
    }

    public String getNew_call_id() {
        return new_call_id;
    }

    public void setNew_call_id(String new_call_id) {
        this.new_call_id = new_call_id;
    }

    public long getOld_answered_time() {
        return old_answered_time;
    }

    public void setOld_answered_time(long old_answered_time) {
        this.old_answered_time = old_answered_time;
    }
}
