/*
 * Binds a mixed list of AlphaListItem rows into four layouts, choosing the layout and the binding
 * branch from each item's getType() value. Type 0 rows show one extension with an avatar and a
 * select checkbox, and type 11 rows show an organization with its member count and a select image.
 * Type 13 and type 12 rows show only a name or a count from a CommonModel. Checkbox images are
 * read from ImGroupManager's default and cached selection state at bind time, so a change to that
 * state appears only after the host rebinds the list. Taps on the organization select image go to
 * the host's child-click listener.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

import app.directory.OrganizationManager;

import app.support.AppManager;

public class ImOrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {


    public ImOrganizationAdapter() {
        super();
        // Registering this id sends taps on the organization select image to
        // OnItemChildClickListener rather than the row click listener; both fragments match on
        // this same id.
        addChildClickViewIds(R.id.iv_select_organization);
        setMultiTypeDelegate(new ItemTypeProvider());
    }


    /**
     * Each type value registered here must match a case in convert, because that switch picks the
     * binding for the layout inflated here.
     */
    static final class ItemTypeProvider extends BaseMultiTypeDelegate<AlphaListItem> {
        public ItemTypeProvider() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_mobile_contact);
        }

        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
            // The view type is the item's own type field, so one value decides both the inflated
            // layout and the convert branch.
            return list.get(position).getType();
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem alphaListItem) {
        switch (alphaListItem.getType()) {
            case 0:
                // Contact rows hide the catalog header and show the select checkbox, so only the
                // name, avatar and checkbox remain visible.
                holder.setGone(R.id.alpha_list_catalog_container, true);
                holder.setGone(R.id.alphalist_select_rb, false);
                ExtensionModel extensionModel = (ExtensionModel) alphaListItem.getData();
                String photoJson = AppManager.getExtensionPhotoJson(extensionModel);
                AvatarImageView alphalistPhotoCiv = holder.getView(R.id.alphalist_photo_civ);
                alphalistPhotoCiv.loadAvatar(photoJson);
                // A name that is empty after trimming falls back to the extension, so a name of "
                // " shows the extension instead of a blank label.
                if (TextUtils.isEmpty(extensionModel.getName().trim())) {
                    holder.setText(R.id.alphalist_name_tv, extensionModel.getExtension());
                } else {
                    holder.setText(R.id.alphalist_name_tv, extensionModel.getName());
                }
                // The divider is hidden on the item marked last, so the final row of a run has no
                // line under it.
                holder.setGone(R.id.line_divider, alphaListItem.isLast());
                boolean defaultMember1 = ImGroupManager.getInstance().isExtDefault(extensionModel);
                boolean isSelected = ImGroupManager.getInstance().isExtCached(extensionModel);
                // Default membership wins over selection, so an extension that is both default and
                // cached shows the default icon.
                if (defaultMember1) {
                    holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
                } else if (isSelected) {
                    holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
                } else {
                    holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
                }
                break;
            case 11:
                holder.setGone(R.id.alpha_list_catalog_container, true);
                holder.setGone(R.id.iv_select_organization, false);
                OrganizationModel model = (OrganizationModel) alphaListItem.getData();
                // orgCount stays 0 when the model is null, which leads to the disabled icon
                // further down.
                int orgCount = 0;
                if (model != null) {
                    holder.setText(R.id.tv_name, model.getName());
                    orgCount = OrganizationManager.getInstance().getOrgCount(model.getId());
                    // Shown in parentheses, e.g. a count of 5 appears as "(5)".
                    holder.setText(R.id.tv_count, "(" + orgCount + ")");

                }
                holder.setGone(R.id.line_divider, alphaListItem.isLast());

                //group
                boolean defaultMember2 = ImGroupManager.getInstance().isOrgDefault(model);
                boolean isSelected2 = ImGroupManager.getInstance().isOrgCache(model);
                // The empty check comes first, so an organization with 0 members shows the
                // disabled icon even when it is default or cached. The fragments' click handlers
                // ignore taps on empty organizations in the same order.
                if (orgCount == 0) {
                    holder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_disable);
                } else if (defaultMember2) {
                    //不可取消
                    holder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_default);
                } else if (isSelected2) {
                    holder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_checked);
                } else {
                    holder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_unchecked);
                }
                break;
            case 13:
                CommonModel commonModel = (CommonModel) alphaListItem.getData();
                // Type 13 rows bind only the catalog text from the CommonModel's name.
                holder.setText(R.id.alphalist_catalog_tv, commonModel.getName());
                break;
            case 12:
                CommonModel ori = (CommonModel) alphaListItem.getData();
                // Type 12 rows bind only the count, in the same "(n)" form as organization rows.
                holder.setText(R.id.tv_count, "(" + ori.getCount() + ")");
                break;
        }


    }


}
