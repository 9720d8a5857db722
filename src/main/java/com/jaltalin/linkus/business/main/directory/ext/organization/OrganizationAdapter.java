/*
 * Renders a flat list of AlphaListItem rows in four layouts, chosen by item.getType(): 12 is a
 * count row, 13 a root title, 11 an organization with its member count, and 0 an extension with
 * avatar, presence and name. LayoutProvider maps each type to a layout and returns the item's own
 * type, so the item types and the registrations must agree. For extension rows,
 * ExtensionStatusManager converts the model to a status model on every bind, and that status picks
 * the presence icon and text.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.directory.ExtensionStatusManager;
import app.directory.OrganizationManager;

import app.support.AppManager;

public class OrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {

    public OrganizationAdapter() {
        // Installs the type-to-layout mapping that picks the layout for every row.
        setMultiTypeDelegate(new LayoutProvider());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        // Each branch casts the model to the class its type implies, so an item whose model does
        // not match its type fails at the cast.
        switch (item.getType()) {
            case 12:
                CommonModel commonModel = (CommonModel) item.getModel();
                // A count of 7, for example, shows as "(7)".
                holder.setText(R.id.tv_count, "(" + commonModel.getCount() + ")");
                break;
            case 13:
                CommonModel organizationItem = (CommonModel) item.getModel();
                holder.setText(R.id.alphalist_catalog_tv, organizationItem.getName());
                break;
            case 0:
                ExtensionModel extension = (ExtensionModel) item.getModel();
                // Extension rows here always hide the catalog header container.
                holder.setGone(R.id.alpha_list_catalog_container, true);
                AvatarImageView avatarImageView = holder.getView(R.id.alphalist_photo_civ);
                avatarImageView.loadAvatar(AppManager.getExtensionPhotoJson(extension));

                ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().toStatusModel(extension);
                holder.setImageResource(R.id.alphalist_status_iv, statusModel.getPresenceSrc());

                // Statuses 2 and 4 show only the presence prefix. All other statuses append the
                // extension's own presence info after the prefix.
                switch (statusModel.getStatus()) {
                    case 2:
                        holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
                        break;
                    case 4:
                        holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
                        break;
                    default:
                        addPresenceInfo(holder, extension, statusModel);
                        break;
                }

                // A name that is blank after trimming falls back to the extension number. For
                // example, a name of "  " shows the extension value instead.
                if (TextUtils.isEmpty(extension.getName().trim())) {
                    holder.setText(R.id.alphalist_name_tv, extension.getExtension());
                } else {
                    holder.setText(R.id.alphalist_name_tv, extension.getName());
                }

                holder.setGone(R.id.alphalist_select_rb, true);
                // Only the item flagged as last hides its divider.
                holder.setGone(R.id.line_divider, item.isLast());
                break;
            case 11:
                OrganizationModel organization = (OrganizationModel) item.getModel();
                if (organization != null) {
                    holder.setText(R.id.tv_name, organization.getName());
                    // The count comes from OrganizationManager by organization id, not from the
                    // model itself.
                    holder.setText(R.id.tv_count, "(" + OrganizationManager.getInstance().getOrgCount(organization.getId()) + ")");
                }
                // The selection icon is always hidden in this adapter.
                holder.setGone(R.id.iv_select_organization, true);
                holder.setGone(R.id.line_divider, item.isLast());
                break;
            default:
                break;
        }

    }

    private void addPresenceInfo(BaseViewHolder holder, ExtensionModel extension, ExtensionStatusModel statusModel) {
        // A null or empty presence info becomes "", so the text is just the prefix and never ends
        // in "null".
        String presenceInfo = TextUtils.isEmpty(extension.getPresenceInfo()) ? "" : extension.getPresenceInfo();
        holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix() + presenceInfo);
    }

    static final class LayoutProvider extends com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate<AlphaListItem> {
        public LayoutProvider() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_extension_contact);

        }


        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            AlphaListItem item = data.get(position);
            return item.getType();
        }
    }
}
