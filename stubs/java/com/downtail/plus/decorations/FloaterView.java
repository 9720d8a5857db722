package com.downtail.plus.decorations;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for FloaterView (com.downtail.plus.decorations, a sticky-header library): which item
 * view types float as a header over a RecyclerView, the layout drawn for each, and the callback
 * that fills it for the header's adapter position. FloaterItemDecoration draws it.
 */
public class FloaterView {
    private final RecyclerView recyclerView;
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<View> views = new SparseArray<>();
    private OnBindViewListener bindListener;

    private FloaterView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Starts the set-up for this list. */
    public static FloaterView init(RecyclerView recyclerView) {
        return new FloaterView(recyclerView);
    }

    /** Items of this view type float, drawn with this layout. */
    public FloaterView addItemType(int viewType, int layoutRes) {
        layouts.put(viewType, layoutRes);
        return this;
    }

    /** Fills the floating view for the adapter position of the header it shows. */
    public FloaterView setOnBindViewListener(OnBindViewListener listener) {
        this.bindListener = listener;
        return this;
    }

    boolean floats(int viewType) {
        return layouts.indexOfKey(viewType) >= 0;
    }

    /** The floating view of this type, inflated once, filled for the given position. */
    View bind(int viewType, int position) {
        View view = views.get(viewType);
        if (view == null) {
            view = LayoutInflater.from(recyclerView.getContext()).inflate(layouts.get(viewType), recyclerView, false);
            views.put(viewType, view);
        }
        if (bindListener != null) {
            bindListener.onBind(view, position);
        }
        return view;
    }

    public interface OnBindViewListener {
        void onBind(View view, int position);
    }
}
