// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.BaseDelegateMultiAdapter: rows of several layouts, the type and
// layout of each row given by the BaseMultiTypeDelegate set.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseDelegateMultiAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private BaseMultiTypeDelegate<T> multiTypeDelegate;

    public BaseDelegateMultiAdapter(@Nullable List<T> data) {
        super(0, data);
    }

    public BaseDelegateMultiAdapter() {
        this(null);
    }

    public void setMultiTypeDelegate(@NonNull BaseMultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    @Override
    protected int getDefItemViewType(int position) {
        if (multiTypeDelegate == null) {
            throw new IllegalStateException("Please use setMultiTypeDelegate first!");
        }
        return multiTypeDelegate.getItemType(getData(), position);
    }

    @NonNull
    @Override
    protected VH onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (multiTypeDelegate == null) {
            throw new IllegalStateException("Please use setMultiTypeDelegate first!");
        }
        return createBaseViewHolder(parent, multiTypeDelegate.getLayoutId(viewType));
    }
}
