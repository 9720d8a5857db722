/*
 * Binds each TagModel to a row: the tag is a string resource id used as the label, an empty value
 * shows the "unset" string, and the chevron and clickability follow the select flag. R.id.ll is
 * registered as a child click target, which PersonalInfoActivity's item-child listener receives,
 * so disabling it on read-only rows blocks editing.
 */
package com.jaltalin.linkus.business.user;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.TagModel;

import java.util.List;

public class UserPropertyAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {
    UserPropertyAdapter(@Nullable List<TagModel> data) {
        super(R.layout.item_user_property, data);

        addChildClickViewIds(R.id.ll);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TagModel model) {
        holder.setText(R.id.tvTag, model.getTag());

        String val = model.getValue();
        String defVal = getContext().getString(R.string.public_unset);
        val = TextUtils.isEmpty(val) ? defVal : val;
        holder.setText(R.id.tvValue, val);
        holder.setGone(R.id.ivGuide, !model.isSelect());
        holder.setEnabled(R.id.ll, model.isSelect());
        // The first row hides its divider line.
        if (getItemPosition(model) == 0) {
            holder.setVisible(R.id.line, false);
        } else {
            holder.setVisible(R.id.line, true);
        }

    }
}
