// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.listener.OnItemLongClickListener: told when a row was long-pressed (true = handled).
package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemLongClickListener {
    boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
