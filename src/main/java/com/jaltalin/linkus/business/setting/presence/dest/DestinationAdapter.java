/*
 * Binds each DestinationItem into an item_presence_destination row. The name is always set. The
 * select icon and the value text appear only when the item is checked, and the divider follows the
 * item's own hidden flag.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

import list.adapter.DestinationItem;

public class DestinationAdapter extends BaseQuickAdapter<DestinationItem, BaseViewHolder> {
    public DestinationAdapter(@Nullable List<DestinationItem> data) {
        super(R.layout.item_presence_destination, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DestinationItem item) {
        holder.setText(R.id.tv_dest_name, item.getName());
        // Unchecked rows get empty value text instead of being left as they are, because a
        // recycled holder would otherwise keep the value of the item it showed before.
        if (item.isChecked()) {
            holder.setGone(R.id.iv_select, false);
            holder.setText(R.id.tv_dest_val, item.getValue());
        } else {
            holder.setGone(R.id.iv_select, true);
            holder.setText(R.id.tv_dest_val, "");
        }

        holder.setGone(R.id.line, item.isDividerHidden());
    }
}
