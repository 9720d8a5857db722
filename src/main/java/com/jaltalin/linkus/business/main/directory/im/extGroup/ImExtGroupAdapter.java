/*
 * Binds extension groups to rows that show a name, a member count and a selection icon. The icon
 * follows the group's state in ImGroupManager, and taps on it are passed to the adapter's
 * child-click listener.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.List;

public class ImExtGroupAdapter extends BaseQuickAdapter<ExtGroupModel, BaseViewHolder> {
    public ImExtGroupAdapter(@Nullable List<ExtGroupModel> data) {
        super(R.layout.item_im_ext_group, data);
        // Makes taps on the icon reach the child-click listener rather than the row click.
        addChildClickViewIds(R.id.iv_select);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ExtGroupModel model) {
        TextView groupNameTv = helper.getView(R.id.tv_group_name);
        TextView groupCountTv = helper.getView(R.id.tv_group_count);

        // An empty group always shows the disabled icon and never checks default or cached state.
        boolean disable = model.getCount() == 0;
        if (disable) {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else {
            boolean isDefault = ImGroupManager.getInstance().isExtGroupDefault(model);
            boolean isCached = ImGroupManager.getInstance().isExtGroupCache(model);
            // Default wins over cached: a group that is both still shows the default icon.
            if (isDefault) {
                helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
            } else if (isCached) {
                helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
            }
        }
        // Negative counts are shown as zero: a count of -1 gives "(0)" and 5 gives "(5)".
        groupCountTv.setText("(" + (model.getCount() > -1 ? model.getCount() : 0) + ")");
        groupNameTv.setText(model.getName());
    }
}
