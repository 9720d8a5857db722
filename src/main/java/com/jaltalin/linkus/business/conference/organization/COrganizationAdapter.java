/*
 * Renders the conference organization tree as a multi-type list. A delegate maps each
 * AlphaListItem's item type to one of four layouts, and convert fills the row by switching on the
 * same type, casting the item's data to the model that type carries. Extension rows show avatar,
 * presence text and a checkbox. Organization rows show a member count and a group checkbox, and
 * root-header and favorite rows show a name or a count. Checkbox states and counts are read from
 * SelectedManager and OrganizationManager at bind time, so the owning fragment must rebind after
 * selections or directory data change.
 */
package com.jaltalin.linkus.business.conference.organization;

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

import app.selection.SelectedManager;

import java.util.List;

import app.directory.ExtensionStatusManager;
import app.directory.OrganizationManager;

import app.support.AppManager;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

public class COrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {

    /**
     * Type codes are 12 for the favorite index, 13 for the organization root header, 11 for an
     * organization and 0 for an extension. convert's switch relies on these same codes, and it
     * leaves rows of any other type unbound.
     */
    static final class  LayoutProvider extends BaseMultiTypeDelegate<AlphaListItem> {
        public LayoutProvider() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_extension_contact);

        }
        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            return data.get(position).getItemType();
        }
    }

    public COrganizationAdapter() {
        addChildClickViewIds(R.id.iv_select_organization);
        setMultiTypeDelegate(new LayoutProvider());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // Each case casts item data to one model class, so an item's type and its data must agree
        // or a ClassCastException is thrown.
        switch (item.getItemType()){
            // extension item
            case 0:
                ExtensionModel extension = (ExtensionModel) item.getData();
                helper.setGone(R.id.alpha_list_catalog_container, true);

                ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(AppManager.getExtensionPhotoJson(extension));
                ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().toStatusModel(extension);
                helper.setImageResource(R.id.alphalist_status_iv, statusModel.getPresenceSrc());
                // Status codes 2 and 4 show only the presence prefix. Every other status appends
                // the extension's presence info, with null or empty info treated as "". For
                // example, prefix P with info "8001" shows "P8001".
                if (statusModel.getStatus() == 2){
                    helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
                } else if (statusModel.getStatus() == 4){
                    helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
                } else {
                    String meetingId = TextUtils.isEmpty(extension.getPresenceInfo())
                            ? "" : extension.getPresenceInfo();
                    helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix() + meetingId);
                }
                String userName = extension.getName();
                String displayName;
                // A name made only of whitespace falls back to the extension number. For example,
                // name "  " with extension "1001" shows "1001".
                if (TextUtils.isEmpty(userName.trim())){
                    displayName = extension.getExtension();
                } else {
                    displayName = extension.getName();
                }
                helper.setText(R.id.alphalist_name_tv, displayName);
                helper.setGone(R.id.alphalist_select_rb, false);

                boolean isConferenceMember = SelectedManager.getInstance().isConferenceMember(item);
                boolean isSelected = SelectedManager.getInstance().containsSelected(item);
                // Conference membership takes precedence, so a member shows the default box even
                // if it is also in the local selection.
                if (isConferenceMember){
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
                } else if (isSelected){
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
                } else {
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
                }
                helper.setGone(R.id.line_divider, item.isDividerGone());
                break;

            // organization root header
            case 13:
                CommonModel rootModel = (CommonModel) item.getData();
                helper.setText(R.id.alphalist_catalog_tv, rootModel.getName());
                break;

            // organization item
            case 11:
                OrganizationModel orgAndCount = (OrganizationModel) item.getData();
                // extCount stays 0 when the row has no OrganizationModel, which sends the checkbox
                // to the disabled branch below.
                int extCount = 0;
                if (orgAndCount != null) {
                    helper.setText(R.id.tv_name, orgAndCount.getName());
                    // The count is looked up by organization id in OrganizationManager at bind
                    // time, not taken from the model.
                    extCount = OrganizationManager.getInstance().getOrgCount(orgAndCount.getId());
                    helper.setText(R.id.tv_count, "(" + extCount + ")");
                }
                helper.setGone(R.id.iv_select_organization, false);
                // The checks run in order: an organization with no members shows disabled, then
                // one whose members are all in the conference shows default, then one that is all
                // selected shows checked, and anything else shows unchecked.
                if (extCount == 0){
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_disable);
                } else if (SelectedManager.getInstance().isAllOrganizationSelectedInConference(orgAndCount)){
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_default);
                } else if (SelectedManager.getInstance().isAllOrganizationSelected(orgAndCount)){
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_checked);
                } else {
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_unchecked);
                }
                helper.setGone(R.id.line_divider, item.isDividerGone());
                break;

            // favorite index
            case 12:
                CommonModel favoriteModel = (CommonModel) item.getData();
                // The favorite index shows the count stored on its CommonModel, for example "(5)".
                helper.setText(R.id.tv_count, "(" + favoriteModel.getCount() + ")");
                break;

            default:
                break;
        }
    }
}
