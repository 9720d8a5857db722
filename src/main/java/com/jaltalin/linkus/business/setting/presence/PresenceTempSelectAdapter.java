/*
 * Binds each presence status to a row with its icon and name. A check mark shows only on the item
 * whose type equals the type given at construction, and the divider is hidden on the item flagged
 * last.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;
import java.util.Objects;

public class PresenceTempSelectAdapter extends BaseQuickAdapter<PresenceStatusItem, BaseViewHolder> {

    private String selectedType;

    PresenceTempSelectAdapter(final List<PresenceStatusItem> data, final String selectedType) {
        super(R.layout.item_presence_temp, data);
        this.selectedType = selectedType;
    }

    @Override
    protected void convert(@NonNull final BaseViewHolder helper, final PresenceStatusItem item) {
        helper.setImageResource(R.id.iv_presence, item.getIconResId());
        helper.setText(R.id.tv_name, item.getNameResId());
        // Objects.equals accepts a null selectedType, and in that case every row's check mark is
        // hidden.
        helper.setGone(R.id.iv_select, !Objects.equals(selectedType, item.getType()));
        helper.setGone(R.id.line, item.isLast());
    }
}
