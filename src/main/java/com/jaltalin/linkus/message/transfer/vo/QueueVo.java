package com.jaltalin.linkus.message.transfer.vo;

/**
 * A queue a conversation can be transferred to.
 */
public class QueueVo {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
