/*
 * Binds each ring-strategy option to a row showing its label and a radio button that is checked
 * when enable equals 1. The divider is hidden on the last row. When an item is not selectable its
 * text turns gray and the row is disabled. RingStrategyPSeriesActivity sets selectable on each
 * item and redraws the lists after every toggle.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.RingStrategyModel;

import java.util.List;

public class RingStrategyAdapter extends BaseQuickAdapter<RingStrategyModel, BaseViewHolder> {

    RingStrategyAdapter(@Nullable final List<RingStrategyModel> data) {
        super(R.layout.item_ring_step, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final RingStrategyModel item) {
        helper.setText(R.id.tvClient, item.getRsTypeResId());
        ((RadioButton) helper.getView(R.id.rbClient)).setChecked(item.getEnable() == 1);
        helper.setGone(R.id.line, item.isLast());
        helper.setTextColor(R.id.tvClient,
                ContextCompat.getColor(getContext(), item.isSelectable() ? R.color.text_title : R.color.gray_5));
        // A disabled row uses the same isSelectable flag, and the activity's click handlers also
        // return early on unselectable items.
        helper.setEnabled(R.id.rlClient, item.isSelectable());
    }
}
