// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.module.BaseUpFetchModule: when a row at or above the start position
// binds, the listener is asked for older rows.
package com.chad.library.adapter.base.module;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnUpFetchListener;

public class BaseUpFetchModule {
    private final BaseQuickAdapter<?, ?> adapter;
    private OnUpFetchListener listener;
    private boolean upFetchEnable = false;
    private boolean upFetching = false;
    private int startUpFetchPosition = 1;

    public BaseUpFetchModule(@NonNull BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** Whether older rows are being fetched. */
    public boolean isUpFetching() {
        return upFetching;
    }

    /** The listener asked for older rows. */
    public void setOnUpFetchListener(OnUpFetchListener listener) {
        this.listener = listener;
    }

    /** Rows at or above this position ask for older rows. */
    public void setStartUpFetchPosition(int position) {
        startUpFetchPosition = position;
    }

    /** Turns fetching older rows on or off. */
    public void setUpFetchEnable(boolean enable) {
        upFetchEnable = enable;
    }

    /** True while older rows are being fetched (no new ask meanwhile). */
    public void setUpFetching(boolean upFetching) {
        this.upFetching = upFetching;
    }

    /** Called as each row binds. */
    public void autoUpFetch(int position) {
        if (!upFetchEnable || upFetching || listener == null || position > startUpFetchPosition) {
            return;
        }
        RecyclerView recyclerView = adapter.getRecyclerViewOrNull();
        if (recyclerView != null) {
            recyclerView.post(() -> listener.onUpFetch());
        } else {
            listener.onUpFetch();
        }
    }
}
