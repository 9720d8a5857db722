// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.loadmore.BaseLoadMoreView: the views of the load-more row. getRootView
// builds the row, getLoadingView is its "loading" view and getLoadComplete, getLoadEndView,
// getLoadFailView its "page complete", "no more data" and "load failed" views; convert shows the one
// for a status.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseLoadMoreView {

    /** Shows the view that belongs to the status and hides the others. */
    public void convert(@NonNull BaseViewHolder holder, int position, @NonNull LoadMoreStatus status) {
        // One view may serve several states; the later line wins, so the end view is set last.
        getLoadingView(holder).setVisibility(status == LoadMoreStatus.Loading ? View.VISIBLE : View.GONE);
        getLoadComplete(holder).setVisibility(status == LoadMoreStatus.Complete ? View.VISIBLE : View.GONE);
        getLoadFailView(holder).setVisibility(status == LoadMoreStatus.Fail ? View.VISIBLE : View.GONE);
        getLoadEndView(holder).setVisibility(status == LoadMoreStatus.End ? View.VISIBLE : View.GONE);
    }

    /** The view shown after a page arrived. */
    @NonNull
    public abstract View getLoadComplete(@NonNull BaseViewHolder holder);

    /** The view shown when there is nothing more to load. */
    @NonNull
    public abstract View getLoadEndView(@NonNull BaseViewHolder holder);

    /** The view shown when loading the next page failed. */
    @NonNull
    public abstract View getLoadFailView(@NonNull BaseViewHolder holder);

    /** The view shown while the next page loads. */
    @NonNull
    public abstract View getLoadingView(@NonNull BaseViewHolder holder);

    /** The whole row, inflated into parent without attaching it. */
    @NonNull
    public abstract View getRootView(@NonNull ViewGroup parent);
}
