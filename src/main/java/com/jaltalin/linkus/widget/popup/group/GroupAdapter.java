/*
 * Binds each GroupItem to one row of a group-picker list: a star, a selection mark, an optional
 * contact count, an optional colored tag and a name. The row's look comes only from the item's
 * fields and the showCount flag passed in at construction. Every branch sets a view's visibility
 * either way, so a recycled row never keeps an earlier item's state for those views.
 */
package com.jaltalin.linkus.widget.popup.group;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.PhoneBookModel;

import java.util.List;

public class GroupAdapter extends BaseQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * Fixed for the adapter's life; it decides for every row whether the count view is shown or
     * left as invisible space.
     */
    private boolean showCount;

    public GroupAdapter(@Nullable List<GroupItem> data, boolean showCount) {
        super(R.layout.item_popup_group, data);
        this.showCount = showCount;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, GroupItem item) {
        ImageView ivSelect = baseViewHolder.getView(R.id.iv_group_selector);
        TextView tvName = baseViewHolder.getView(R.id.tv_group_name);
        TextView contactCount = baseViewHolder.getView(R.id.tv_group_count);
        TextView crmTag = baseViewHolder.getView(R.id.tv_crm_tag);

        // The star shows only for the item whose id is -1. Items built without an id keep the
        // default 0, so their star is hidden.
        if(item.getId()==-1){
            baseViewHolder.setGone(R.id.iv_star,false);
        }else {
            baseViewHolder.setGone(R.id.iv_star,true);
        }


        if (item.isSelected()) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.INVISIBLE);
        }

        if (showCount) {
            contactCount.setVisibility(View.VISIBLE);
            // A count below zero means the count is unknown and prints as zero. For example, 12
            // gives "(12)" and -1 gives "(0)".
            contactCount.setText("(" + (item.getCount() > -1 ? item.getCount() : 0) + ")");
        } else {
            contactCount.setVisibility(View.INVISIBLE);
        }
        // The tag shows only when the payload is a PhoneBookModel with a non-empty tag. Status 1
        // gets the blue style and any other status gets the disabled style; other payloads hide
        // the tag.
        if (item.getData() != null && item.getData() instanceof PhoneBookModel) {
            PhoneBookModel model = (PhoneBookModel) item.getData();
            if (!TextUtils.isEmpty(model.getTag())) {
                crmTag.setVisibility(View.VISIBLE);
                if(model.getStatus()==1){
                    baseViewHolder.setTextColorRes(R.id.tv_crm_tag, R.color.blue_6);
                    baseViewHolder.setBackgroundResource(R.id.tv_crm_tag, R.drawable.admin_rect);
                }else {
                    baseViewHolder.setTextColorRes(R.id.tv_crm_tag, R.color.crm_disable_tv_color);
                    baseViewHolder.setBackgroundResource(R.id.tv_crm_tag, R.drawable.crm_disable_rect);
                }
            } else {
                crmTag.setVisibility(View.GONE);
            }
        } else {
            crmTag.setVisibility(View.GONE);
        }
        // A non-empty name wins over the string resource. The resource is used only when it is not
        // the -1 sentinel.
        if (!TextUtils.isEmpty(item.getName())) {
            tvName.setText(item.getName());
        } else {
            if (item.getTextResId() != -1) {
                tvName.setText(item.getTextResId());
            }
        }
    }
}
