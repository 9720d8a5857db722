package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A list item provider whose row and child-view clicks let through only the first click of a
 * quick series (500 ms). Subclasses take an accepted row click under one of the names
 * onItemClick, convertItemClick, onSingleClick or onItemFastClick, and an accepted child click
 * under onSingleChildClick, convertChildClick, onChildSingleClick, onChildFastClick or
 * onRouteClick; the others stay empty. A long press goes to onItemLongClick and counts as
 * handled.
 */
public abstract class FastClickAdapter<T> extends BaseItemProvider<T> {

    private static final long INTERVAL = 500L;
    private long lastClickTime;

    public FastClickAdapter() {
        super();
    }

    private boolean accept() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, T data, int position) {
        if (!accept()) {
            return;
        }
        onItemClick(helper, view, data, position);
        convertItemClick(helper, view, data, position);
        onSingleClick(helper, view, data, position);
        onItemFastClick(helper, view, data, position);
    }

    @Override
    protected void onChildClick(BaseViewHolder helper, View view, T data, int position) {
        if (!accept()) {
            return;
        }
        onSingleChildClick(helper, view, data, position);
        convertChildClick(helper, view, data, position);
        onChildSingleClick(helper, view, data, position);
        onChildFastClick(helper, view, data, position);
        onRouteClick(helper, view, data, position);
    }

    @Override
    public boolean onLongClick(BaseViewHolder helper, View view, T data, int position) {
        onItemLongClick(helper, view, data, position);
        return true;
    }

    // ---- accepted row click

    protected void onItemClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void convertItemClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void onSingleClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void onItemFastClick(BaseViewHolder helper, View view, T data, int position) {
    }

    // ---- accepted child-view click

    protected void onSingleChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void convertChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void onChildSingleClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void onChildFastClick(BaseViewHolder helper, View view, T data, int position) {
    }

    protected void onRouteClick(BaseViewHolder helper, View view, T data, int position) {
    }

    // ---- long press

    protected void onItemLongClick(BaseViewHolder helper, View view, T data, int position) {
    }
}
