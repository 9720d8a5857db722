// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate: for a BaseDelegateMultiAdapter,
// says which type each row is (getItemType) and which layout each type uses (addItemType).
package com.chad.library.adapter.base.delegate;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseMultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    /** The view type of the row at position. */
    public abstract int getItemType(@NonNull List<? extends T> data, int position);

    /** Rows of this type are inflated from layoutResId. */
    public BaseMultiTypeDelegate<T> addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public int getLayoutId(int viewType) {
        int layoutResId = layouts.get(viewType, 0);
        if (layoutResId == 0) {
            throw new IllegalArgumentException("ViewType: " + viewType + " found layoutResId，please use registerItemType() first!");
        }
        return layoutResId;
    }
}
