package com.jaltalin.linkus.message.vo;

/**
 * Outcome of forwarding a message: success, the error type, the tip to show and the message(s) sent.
 */
public class ForwardResultVo {
    private boolean success;
    private int type;
    private String tips;
    private Object object;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
