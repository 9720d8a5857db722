// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.module.BaseLoadMoreModule under the shrunk name the callers use
// (r0.f_2): the adapter's load-more row. When the row comes into view the listener is asked for the
// next page; the caller answers with r (page done), s/t (no more) or v (failed).
package r0;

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

public class f_2 {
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

    public f_2(@NonNull BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** isEnableLoadMore. */
    public boolean m() {
        return enableLoadMore;
    }

    /** isLoading. */
    public boolean q() {
        return status == LoadMoreStatus.Loading;
    }

    /** loadMoreComplete: the page arrived; more may follow. */
    public void r() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = LoadMoreStatus.Complete;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
        checkDisableLoadMoreIfNotFullPage();
    }

    /** loadMoreEnd: nothing more to load; the row says so. */
    public void s() {
        t(false);
    }

    /** loadMoreEnd: nothing more to load; gone hides the row instead of showing "no more". */
    public void t(boolean gone) {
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

    /** loadMoreFail: the page failed; tapping the row asks again. */
    public void v() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = LoadMoreStatus.Fail;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
    }

    /** setAutoLoadMore: ask for the next page as soon as the row shows (else only on a tap). */
    public void y(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** setEnableLoadMore: adds or removes the load-more row. */
    public void z(boolean enable) {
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

    /** setEnableLoadMoreIfNotFullPage: false = no loading more while the rows don't fill the list. */
    public void A(boolean enable) {
        enableLoadMoreIfNotFullPage = enable;
    }

    /** setLoadMoreView. */
    public void B(@NonNull BaseLoadMoreView view) {
        loadMoreView = view;
    }

    /** setOnLoadMoreListener: also turns loading more on. */
    public void C(OnLoadMoreListener listener) {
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
