/*
 * Plain row model for MsgTypeAdapter, holding a label resource, a selected flag and an unread
 * count.
 */
package com.jaltalin.linkus.message.msgType;

public class MsgTypeItem {
    private int textResId;
    private boolean selected;
    /**
     * Stays 0 until setUnreadCount is called, since the constructor does not set it.
     */
    private int unreadCount;

    public MsgTypeItem(int textResId, boolean selected) {
        this.textResId = textResId;
        this.selected = selected;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
