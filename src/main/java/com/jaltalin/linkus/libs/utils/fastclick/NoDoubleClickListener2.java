package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * An adapter item-click listener that drops a click coming within 500 ms of the last accepted
 * one; accepted clicks go to onNoDoubleClick.
 */
public abstract class NoDoubleClickListener2 implements OnItemClickListener {

    private static final long INTERVAL = 500L;
    private long lastClickTime;

    @Override
    @SuppressWarnings("rawtypes")
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(adapter, view, position);
    }

    protected abstract void onNoDoubleClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
