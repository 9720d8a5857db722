package com.jaltalin.linkus.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A banner of the tip bar. tipType: 0 no network, 1 reconnecting, 2 and 5 chat stopped,
 * 3 conference rejoin, 6 disaster recovery.
 */
public class TipModel implements MultiItemEntity {
    private int itemType;
    private int tipType;

    public int getItemType() {
        return itemType;
    }

    public int getTipType() {
        return tipType;
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CALL_SWITCH = 1;

    public TipModel(int itemType, int tipType) {
        this.itemType = itemType;
        this.tipType = tipType;
    }

    /**
     * The tip type, so that a tip list's text tells which tips it holds.
     */
    @Override
    public String toString() {
        return String.valueOf(tipType);
    }
}
