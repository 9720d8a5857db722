/*
 * Supplies the adapter library's load-more footer for media lists, mapping each footer state to a
 * child of the view_load_more layout.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

/**
 * getLoadComplete, getLoadEndView and getLoadFailView all return the same rl_load_end view,
 * getLoadingView returns ll_loading, and getRootView inflates view_load_more without attaching it
 * to the parent.
 */
public class LoadMoreFooter extends BaseLoadMoreView {
    @Override
    @NonNull
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        // Complete, end and fail share one view, so the user sees no difference between those
        // three states.
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.ll_loading);
    }

    @Override
    @NonNull
    public View getRootView(@NonNull ViewGroup parent) {
        // attachToRoot is false, so the parent only resolves layout params and the adapter
        // attaches the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
    }
}
