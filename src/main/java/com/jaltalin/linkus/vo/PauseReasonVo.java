package com.jaltalin.linkus.vo;

/**
 * A queue-agent pause reason of the PBX (code and text) and whether it is the chosen one.
 */
public class PauseReasonVo {
    private String code;
    private String reason;
    private boolean select;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
