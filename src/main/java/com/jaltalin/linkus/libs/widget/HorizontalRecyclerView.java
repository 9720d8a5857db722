/*
 * Fixes the layout manager at construction: every constructor funnels into the three-argument one,
 * which installs a horizontal LinearLayoutManager.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its rows out in a horizontal row.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // False keeps the first item at the start edge; a layout manager set later by a caller
        // replaces this one.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
