/*
 * Binds each CallMenuItem to an item_popup_im_call row, setting its text and icon. It hides the
 * divider on the item flagged last.
 */
package com.jaltalin.linkus.widget.popup.call.im;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

public class ImCallAdapter extends BaseQuickAdapter<CallMenuItem, BaseViewHolder> {
    public ImCallAdapter(@Nullable List<CallMenuItem> data) {
        super(R.layout.item_popup_im_call, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallMenuItem item) {
        // getName() returns a boxed number that is unboxed here, so setText treats it as a string
        // resource id, not literal text. A null name would throw on unboxing.
        holder.setText(R.id.tv_name, item.getName().intValue());
        holder.setImageResource(R.id.iv_icon, item.getIcon());
        holder.setGone(R.id.line_divider, item.isLast());
    }
}
