/*
 * Binds the organization path as a horizontal breadcrumb. Each entry shows the organization's
 * current name from OrganizationManager, or the item's own name if the lookup fails, and only the
 * name view reports child clicks. The last entry is grey, disabled and has no arrow. The first
 * entry is grey and disabled, and it is hidden with its arrow when permission is off. Middle
 * entries are blue, enabled and followed by an arrow.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import app.directory.OrganizationManager;

public class OrganizationHorizontalAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public OrganizationHorizontalAdapter() {
        super(R.layout.item_organization_horizontal);
        addChildClickViewIds(R.id.tv_name);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        OrganizationModel organization = (OrganizationModel) item.getModel();
        // Looks the organization up by id so the latest name shows; a null lookup falls back to
        // the item name.
        OrganizationModel org = OrganizationManager.getInstance().getOrganization(organization.getId());
        holder.setText(R.id.tv_name, org != null ? org.getName() : item.getName());
        // isLast is checked first, so a path with a single entry renders as last, not first.
        if (item.isLast()) {
            holder.setTextColorRes(R.id.tv_name, R.color.gray_5);
            holder.setGone(R.id.tv_name, false);
            holder.setGone(R.id.iv_arrow, true);
            holder.setEnabled(R.id.tv_name, false);
        } else if (item.isFirst()) {
            holder.setTextColorRes(R.id.tv_name, R.color.gray_5);
            // With permission off, the root entry and its arrow are hidden entirely.
            if (!OrganizationManager.getInstance().isPermissionEnabled()) {
                holder.setGone(R.id.tv_name, true);
                holder.setGone(R.id.iv_arrow, true);
            } else {
                holder.setGone(R.id.tv_name, false);
                holder.setEnabled(R.id.tv_name, false);
                holder.setGone(R.id.iv_arrow, false);
            }
        } else {
            // Only middle entries stay enabled, so only they can be tapped to jump back to that
            // level.
            holder.setTextColorRes(R.id.tv_name, R.color.blue_6);
            holder.setGone(R.id.tv_name, false);
            holder.setGone(R.id.iv_arrow, false);
            holder.setEnabled(R.id.tv_name, true);
        }
    }
}
