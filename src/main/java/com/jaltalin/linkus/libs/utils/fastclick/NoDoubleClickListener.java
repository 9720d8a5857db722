package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import listener.OnExtensionSelectListener;

/**
 * A click listener for views and for list selections that lets through only the first click of
 * a quick series: a click within the interval (500 ms unless given) after the last accepted one
 * is dropped. View clicks go to onNoDoubleClick, list selections to onItemClick.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener, OnExtensionSelectListener {

    private final long interval;
    private long lastClickTime;

    public NoDoubleClickListener() {
        this(500L);
    }

    public NoDoubleClickListener(long interval) {
        this.interval = interval;
    }

    private boolean accept() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    @Override
    public final void onClick(View view) {
        if (accept()) {
            onNoDoubleClick(view);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public final void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        if (accept()) {
            onItemClick(adapter, view, position);
        }
    }

    protected void onNoDoubleClick(View view) {
    }

    @SuppressWarnings("rawtypes")
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
