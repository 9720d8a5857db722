package com.jaltalin.linkus.model;

/**
 * One choice of the message-notification setting ("0" or "1") and whether it is the chosen one.
 */
public class MsgNotifyOptionModel {
    private String notifyType;
    private boolean checked;

    public String getNotifyType() {
        return notifyType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public MsgNotifyOptionModel(String notifyType, boolean checked) {
        this.notifyType = notifyType;
        this.checked = checked;
    }
}
