/*
 * Binds each ring model to a row showing its name, with the check icon hidden unless the model is
 * selected.
 */
package com.jaltalin.linkus.business.setting.ring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.RingModel;

import java.util.List;

public class SettingRingtoneAdapter extends BaseQuickAdapter<RingModel, BaseViewHolder> {

    public SettingRingtoneAdapter(@Nullable List<RingModel> data) {
        super(R.layout.item_ringtone, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RingModel o) {
        holder.setText(R.id.tv_ringtone_name, o.getName());
        // setGone with true hides the icon, so only selected rows show it.
        holder.setGone(R.id.iv_select, !o.isSelected());
    }
}
