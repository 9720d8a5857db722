// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.provider.BaseItemProvider: draws the rows of one view type in a
// BaseProviderMultiAdapter - its layout, its binding (convert) and its click handling.
package com.chad.library.adapter.base.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemProvider<T> {
    /** The list's context; set when the first row of this type is created. */
    public Context context;
    private WeakReference<BaseProviderMultiAdapter<T>> adapter;
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();
    private final ArrayList<Integer> childLongClickViewIds = new ArrayList<>();

    /** The view type this provider draws. */
    public abstract int getItemViewType();

    public abstract int getLayoutId();

    /** Binds one row. */
    public abstract void convert(@NonNull BaseViewHolder helper, T item);

    /** Binds a row for a partial change; by default binds it fully. */
    public void convert(@NonNull BaseViewHolder helper, T item, @NonNull List<?> payloads) {
        convert(helper, item);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /** The adapter's rows are of T or of a subtype of T. */
    @SuppressWarnings("unchecked")
    public void setAdapter(@NonNull BaseProviderMultiAdapter<?> adapter) {
        this.adapter = new WeakReference<>((BaseProviderMultiAdapter<T>) adapter);
    }

    @Nullable
    public BaseProviderMultiAdapter<T> getAdapter() {
        return adapter == null ? null : adapter.get();
    }

    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    /** A row's holder of this type was just created. */
    public void onViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
    }

    /** The row was tapped (when the adapter has no item click listener). */
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    /** The row was long-pressed (when the adapter has no item long-click listener). */
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        return false;
    }

    /** A child view registered with addChildClickViewIds was tapped. */
    protected void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    /** Passes a child tap from the adapter on to onChildClick. */
    public final void dispatchChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        onChildClick(helper, view, data, position);
    }

    /** A child view registered with addChildLongClickViewIds was long-pressed. */
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        return false;
    }

    public void addChildClickViewIds(int... ids) {
        for (int id : ids) {
            childClickViewIds.add(id);
        }
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) {
            childLongClickViewIds.add(id);
        }
    }

    @NonNull
    public ArrayList<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    @NonNull
    public ArrayList<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }
}
