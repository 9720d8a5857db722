/*
 * Binds each sound option to an item_popup_sound row with its name and icon, and shows a selector
 * mark only on the entry flagged selected. The entry flagged last hides its divider and gets a
 * bottom-rounded background, while every other row keeps the divider and the plain item
 * background.
 */
package com.jaltalin.linkus.widget.popup.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

public class AudioAdapter extends BaseQuickAdapter<SoundItem, BaseViewHolder> {
    public AudioAdapter(@Nullable List<SoundItem> data) {
        super(R.layout.item_popup_sound, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SoundItem item) {
        holder.setText(R.id.tv_sound_name, item.getName());
        holder.setImageResource(R.id.iv_sound, item.getIcon());
        holder.setVisible(R.id.iv_sound_selector, item.isSelected());
        // Both branches set both the divider and the background, so a recycled holder never keeps
        // the other branch's state.
        if (item.isLast()) {
            holder.setGone(R.id.line_divider, true);
            holder.setBackgroundResource(R.id.cl_sound, R.drawable.selector_bottom_round_rect);
        } else {
            holder.setGone(R.id.line_divider, false);
            holder.setBackgroundResource(R.id.cl_sound, R.drawable.selector_dialog_item);
        }
    }
}
