// Stand-in for XPopup (com.github.li-xiaojun:XPopup): the rows of its list popups (an optional
// icon and a line of text), bound by the BaseQuickAdapter stand-in.
package com.lxj.xpopup.impl;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.Arrays;

class TextListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final int[] iconIds;
    private final int textColor;

    TextListAdapter(int layoutId, String[] data, int[] iconIds, int textColor) {
        super(layoutId != 0 ? layoutId : R.layout.xpopup_adapter_text, new java.util.ArrayList<>(Arrays.asList(data)));
        this.iconIds = iconIds;
        this.textColor = textColor;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.xpopup_tv_text, item);
        holder.setTextColor(R.id.xpopup_tv_text, textColor);
        ImageView icon = holder.getViewOrNull(R.id.xpopup_iv_image);
        if (icon != null) {
            int position = holder.getAdapterPosition();
            if (iconIds != null && position >= 0 && position < iconIds.length) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconIds[position]);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
