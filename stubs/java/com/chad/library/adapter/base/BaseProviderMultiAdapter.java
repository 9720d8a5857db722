// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.BaseProviderMultiAdapter: rows of several types, each type drawn
// by the BaseItemProvider added for it; getItemType says the type of each row. A provider may be
// typed to a supertype of the rows (e.g. BaseItemProvider<Object>).
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseProviderMultiAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private final SparseArray<BaseItemProvider<? super T>> providers = new SparseArray<>();

    public BaseProviderMultiAdapter(@Nullable List<T> data) {
        super(0, data);
    }

    public BaseProviderMultiAdapter() {
        this(null);
    }

    /** The view type of the row at position. */
    protected abstract int getItemType(@NonNull List<? extends T> data, int position);

    public void addItemProvider(@NonNull BaseItemProvider<? super T> provider) {
        provider.setAdapter(this);
        providers.put(provider.getItemViewType(), provider);
    }

    @Nullable
    protected BaseItemProvider<? super T> getItemProvider(int viewType) {
        return providers.get(viewType);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItemType(getData(), position);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseItemProvider<? super T> provider = getItemProvider(viewType);
        if (provider == null) {
            throw new IllegalStateException("ViewType: " + viewType + " no such provider found，please use addItemProvider() first!");
        }
        provider.context = parent.getContext();
        return provider.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        BaseItemProvider<? super T> provider = getItemProvider(viewType);
        if (provider != null) {
            provider.onViewHolderCreated(viewHolder, viewType);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, T item) {
        BaseItemProvider<? super T> provider = getItemProvider(holder.getItemViewType());
        if (provider != null) {
            provider.convert(holder, item);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, T item, @NonNull List<Object> payloads) {
        BaseItemProvider<? super T> provider = getItemProvider(holder.getItemViewType());
        if (provider != null) {
            provider.convert(holder, item, payloads);
        }
    }

    /**
     * Row taps go to the adapter's listeners when set, else to the row's provider; child views
     * registered on the provider go to it unless the adapter has a child listener.
     */
    @Override
    protected void bindViewClickListener(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.bindViewClickListener(viewHolder, viewType);
        BaseItemProvider<? super T> provider = getItemProvider(viewType);
        if (provider == null) {
            return;
        }
        for (int id : provider.getChildClickViewIds()) {
            View childView = viewHolder.getViewOrNull(id);
            if (childView == null) {
                continue;
            }
            if (!childView.isClickable()) {
                childView.setClickable(true);
            }
            childView.setOnClickListener(v -> {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                position -= getHeaderLayoutCount();
                if (getOnItemChildClickListener() != null) {
                    setOnItemChildClick(v, position);
                } else {
                    provider.dispatchChildClick(viewHolder, v, getData().get(position), position);
                }
            });
        }
        for (int id : provider.getChildLongClickViewIds()) {
            View childView = viewHolder.getViewOrNull(id);
            if (childView == null) {
                continue;
            }
            if (!childView.isLongClickable()) {
                childView.setLongClickable(true);
            }
            childView.setOnLongClickListener(v -> {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                position -= getHeaderLayoutCount();
                if (getOnItemChildLongClickListener() != null) {
                    return setOnItemChildLongClick(v, position);
                }
                return provider.onChildLongClick(viewHolder, v, getData().get(position), position);
            });
        }
    }

    @Override
    protected void setOnItemClick(@NonNull View v, int position) {
        if (getOnItemClickListener() != null) {
            super.setOnItemClick(v, position);
            return;
        }
        BaseViewHolder holder = holderOf(v);
        BaseItemProvider<? super T> provider = holder == null ? null : getItemProvider(holder.getItemViewType());
        if (provider != null) {
            provider.onClick(holder, v, getData().get(position), position);
        }
    }

    @Override
    protected boolean setOnItemLongClick(@NonNull View v, int position) {
        if (getOnItemLongClickListener() != null) {
            return super.setOnItemLongClick(v, position);
        }
        BaseViewHolder holder = holderOf(v);
        BaseItemProvider<? super T> provider = holder == null ? null : getItemProvider(holder.getItemViewType());
        return provider != null && provider.onLongClick(holder, v, getData().get(position), position);
    }

    @Nullable
    private BaseViewHolder holderOf(View itemView) {
        RecyclerView recyclerView = getRecyclerViewOrNull();
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
        return holder instanceof BaseViewHolder ? (BaseViewHolder) holder : null;
    }
}
