/*
 * Binds CodecItem rows for the codec settings list: the row label, a check icon for the selected
 * codec, and a divider above every row except the first.
 */
package com.jaltalin.linkus.business.setting.codec;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

import app.codec.CodecItem;

public class SettingCodecAdapter extends BaseQuickAdapter<CodecItem, BaseViewHolder> {

    public SettingCodecAdapter(@Nullable List<CodecItem> data) {
        super(R.layout.item_codec, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CodecItem codecItem) {
        // A non-empty text label is used first. When the label is null or empty, the string
        // resource id is shown instead.
        if (TextUtils.isEmpty(codecItem.getLabel()))
            baseViewHolder.setText(R.id.tvTag, codecItem.getLabelResId());
        else
            baseViewHolder.setText(R.id.tvTag, codecItem.getLabel());
        baseViewHolder.setVisible(R.id.ivSelect, codecItem.isSelected());
        // The divider is hidden on the first row, so no line appears above the top of the list.
        baseViewHolder.setVisible(R.id.line, getItemPosition(codecItem) != 0);
    }
}
