package com.jaltalin.linkus.business.main.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.TipModel;

import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * A bar of status tips shown as a vertical list. setData swaps in a new TipBarAdapter each time
 * and hides the list when there are no tips.
 */
public class TipBar extends LinearLayout {

    private VerticalRecyclerView contentList;
    private TipBarAdapter adapter;
    private List<TipModel> tips;

    public TipBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TipBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_tip_bar, this);
        contentList = rootView.findViewById(R.id.content_list);
    }

    /**
     * This is true only while the list is visible and the string form of the tip list contains the
     * character "3". Tip type 3 is the conference rejoin tip in TipBarAdapter.
     */
    public boolean hasConferenceTip() {
        if (contentList != null && contentList.getVisibility() == VISIBLE) {
            if (tips != null && tips.toString().contains("3")) {
                return true;
            }
        }
        return false;
    }

    public void setData(List<TipModel> tipModels) {
        tips = tipModels;
        // A null or empty list hides the bar, but an adapter is still set.
        if (tipModels != null && tipModels.size() > 0) {
            contentList.setVisibility(VISIBLE);
        } else {
            contentList.setVisibility(GONE);
        }
        adapter = new TipBarAdapter(tipModels);
        contentList.setAdapter(adapter);
    }

    /**
     * Call this after setData, and again after each later setData, because every setData call
     * replaces the adapter that holds the listener.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        adapter.setOnItemClickListener(itemClickListener);
    }
}
