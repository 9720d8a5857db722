// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.loadmore.SimpleLoadMoreView: the load-more row used when the
// caller sets none - a spinner while loading, a line of text for the other states.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

/**
 * Builds the load-more row in code in this stub: a 40dp-high FrameLayout holding a centred 20dp
 * spinner and three full-size text views, looked up again by IDs generated once per process. The
 * library's SimpleLoadMoreView inflates the row from an XML layout instead.
 */
public class SimpleLoadMoreView extends BaseLoadMoreView {
    private static final int ID_LOADING = View.generateViewId();
    private static final int ID_COMPLETE = View.generateViewId();
    private static final int ID_END = View.generateViewId();
    private static final int ID_FAIL = View.generateViewId();

    @NonNull
    @Override
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        return holder.getView(ID_COMPLETE);
    }

    @NonNull
    @Override
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.getView(ID_END);
    }

    @NonNull
    @Override
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.getView(ID_FAIL);
    }

    @NonNull
    @Override
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        return holder.getView(ID_LOADING);
    }

    @NonNull
    @Override
    public View getRootView(@NonNull ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout root = new FrameLayout(context);
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        ProgressBar loading = new ProgressBar(context);
        loading.setId(ID_LOADING);
        root.addView(loading, new FrameLayout.LayoutParams(height / 2, height / 2, Gravity.CENTER));
        root.addView(text(context, ID_COMPLETE, R.string.brvah_load_complete));
        root.addView(text(context, ID_END, R.string.brvah_load_end));
        root.addView(text(context, ID_FAIL, R.string.brvah_load_failed));
        return root;
    }

    private static TextView text(Context context, int id, int textRes) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
