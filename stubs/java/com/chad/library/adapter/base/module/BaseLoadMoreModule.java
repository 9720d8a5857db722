// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.module.BaseLoadMoreModule: the adapter's load-more row. When the row
// comes into view the listener is asked for the next page; the caller answers with loadMoreComplete
// (page done), loadMoreEnd (no more) or loadMoreFail (failed).
package com.chad.library.adapter.base.module;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class BaseLoadMoreModule {
    private final BaseQuickAdapter<?, ?> adapter;
    private OnLoadMoreListener listener;
    private BaseLoadMoreView loadMoreView = new SimpleLoadMoreView();
    private LoadMoreStatus status = LoadMoreStatus.Complete;
    private boolean enableLoadMore = false;
    private boolean autoLoadMore = true;
    private boolean enableLoadMoreIfNotFullPage = true;
    private boolean loadEndMoreGone = false;
    /** False while a short first page is on screen and loading more is off for it. */
    private boolean nextLoadEnable = true;

    public BaseLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** Whether loading more is on. */
    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    /** Whether the next page was asked for and has not arrived. */
    public boolean isLoading() {
        return status == LoadMoreStatus.Loading;
    }

    /** The page arrived; more may follow. */
    public void loadMoreComplete() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = LoadMoreStatus.Complete;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
        checkDisableLoadMoreIfNotFullPage();
    }

    /** Nothing more to load; the row says so. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** Nothing more to load; gone hides the row instead of showing "no more". */
    public void loadMoreEnd(boolean gone) {
        if (!hasLoadMoreView()) {
            return;
        }
        loadEndMoreGone = gone;
        status = LoadMoreStatus.End;
        if (gone) {
            adapter.notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            adapter.notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** The page failed; tapping the row asks again. */
    public void loadMoreFail() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = LoadMoreStatus.Fail;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
    }

    /** Ask for the next page as soon as the row shows (else only on a tap). */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Adds or removes the load-more row. */
    public void setEnableLoadMore(boolean enable) {
        boolean had = hasLoadMoreView();
        enableLoadMore = enable;
        boolean has = hasLoadMoreView();
        if (had && !has) {
            adapter.notifyItemRemoved(getLoadMoreViewPosition());
        } else if (!had && has) {
            status = LoadMoreStatus.Complete;
            adapter.notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /** False = no loading more while the rows don't fill the list. */
    public void setEnableLoadMoreIfNotFullPage(boolean enable) {
        enableLoadMoreIfNotFullPage = enable;
    }

    /** The load-more row's views. */
    public void setLoadMoreView(@NonNull BaseLoadMoreView view) {
        loadMoreView = view;
    }

    /** Also turns loading more on. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        boolean had = hasLoadMoreView();
        this.listener = listener;
        enableLoadMore = true;
        if (!had && hasLoadMoreView()) {
            status = LoadMoreStatus.Complete;
            adapter.notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    // ---- used by BaseQuickAdapter ----

    public BaseLoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public LoadMoreStatus getLoadMoreStatus() {
        return status;
    }

    public boolean hasLoadMoreView() {
        if (listener == null || !enableLoadMore) {
            return false;
        }
        if (status == LoadMoreStatus.End && loadEndMoreGone) {
            return false;
        }
        return !adapter.getData().isEmpty();
    }

    public int getLoadMoreViewPosition() {
        if (adapter.hasEmptyView()) {
            return -1;
        }
        return adapter.getHeaderLayoutCount() + adapter.getData().size() + adapter.getFooterLayoutCount();
    }

    /** Called as each row binds: near the end, asks for the next page. */
    public void autoLoadMore(int position) {
        if (!autoLoadMore || !hasLoadMoreView()) {
            return;
        }
        if (position < adapter.getItemCount() - 1) {
            return;
        }
        if (status != LoadMoreStatus.Complete || !nextLoadEnable) {
            return;
        }
        invokeLoadMoreListener();
    }

    /** A tap on the row retries after a failure, or loads when loading is not automatic. */
    public void setupViewHolder(@NonNull BaseViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(v -> {
            if (status == LoadMoreStatus.Fail || (status == LoadMoreStatus.Complete && !autoLoadMore)) {
                status = LoadMoreStatus.Loading;
                adapter.notifyItemChanged(getLoadMoreViewPosition());
                invokeLoadMoreListener();
            }
        });
    }

    /** A new list was set: start over. */
    public void reset() {
        if (listener != null) {
            nextLoadEnable = true;
            status = LoadMoreStatus.Complete;
        }
        checkDisableLoadMoreIfNotFullPage();
    }

    private void invokeLoadMoreListener() {
        status = LoadMoreStatus.Loading;
        RecyclerView recyclerView = adapter.getRecyclerViewOrNull();
        if (recyclerView != null) {
            recyclerView.post(() -> {
                if (listener != null) {
                    listener.onLoadMore();
                }
            });
        } else if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** With loading-more off for short pages, loading stays off until the rows fill the list. */
    private void checkDisableLoadMoreIfNotFullPage() {
        if (enableLoadMoreIfNotFullPage) {
            return;
        }
        nextLoadEnable = false;
        RecyclerView recyclerView = adapter.getRecyclerViewOrNull();
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.postDelayed(() -> {
            int last = manager.findLastCompletelyVisibleItemPosition();
            int first = manager.findFirstCompletelyVisibleItemPosition();
            if (last + 1 != adapter.getItemCount() || first != 0) {
                nextLoadEnable = true;
            }
        }, 50);
    }
}
