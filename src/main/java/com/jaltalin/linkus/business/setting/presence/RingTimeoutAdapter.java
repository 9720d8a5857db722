/*
 * Shows the ring-timeout rows and reports the selected value in seconds.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.TagModel;

public class RingTimeoutAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {
    RingTimeoutAdapter() {
        super(R.layout.item_ring_timeout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TagModel tagModel) {
        int tag = tagModel.getTag();
        // Tag 0 marks the custom row: it shows the custom label plus its value with an "s" suffix,
        // while fixed rows show their tag, e.g. "60s", and hide the value.
        if (tag == 0) {
            holder.setText(R.id.tvTag, R.string.call_prefix_custom);
            holder.setVisible(R.id.tvValue, true);
        } else {
            holder.setText(R.id.tvTag, tag+"s");
            holder.setVisible(R.id.tvValue, false);
        }

        holder.setText(R.id.tvValue,TextUtils.isEmpty(tagModel.getValue())?"":tagModel.getValue() + "s");

        holder.setVisible(R.id.ivSelect, tagModel.isSelect());
        // Hides the line on the first row only.
        holder.setVisible(R.id.line, getItemPosition(tagModel) != 0);
    }

    /**
     * Parses the first selected row's value, e.g. "120" gives 120; with no row selected it returns
     * 30.
     */
    int getSelectedTimeout() {
        for (TagModel tagModel : getData()) {
            if (tagModel.isSelect()) {
                return Integer.parseInt(tagModel.getValue());
            }
        }
        return 30;
    }
}
