// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.listener.OnItemClickListener: told when a row was tapped.
package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
