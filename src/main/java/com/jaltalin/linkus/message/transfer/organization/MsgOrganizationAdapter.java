/*
 * Renders a mixed organization list in which each AlphaListItem's type selects both its layout and
 * its binding. ItemProvider maps the three known types to layouts, and convert branches on the
 * same type value to fill the views. Extension rows show an avatar and a name, organization rows
 * show a name and a member count, and catalog rows show a header text.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

import app.directory.OrganizationManager;

import app.support.AppManager;

public class MsgOrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {
    public MsgOrganizationAdapter() {
        super();
        setMultiTypeDelegate(new ItemProvider());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // item types: 0 extension, 11 organization, 13 catalog header
        switch (item.getType()) {
            case 0: {
                helper.setGone(R.id.alpha_list_catalog_container, true);

                // If the name is blank after trimming, the extension number is shown instead. For
                // example, a name of "  " trims to "" and the row displays getExtension().
                ExtensionModel info = (ExtensionModel) item.getModel();
                String photo = AppManager.getExtensionPhotoJson(info);
                ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(photo);

                if (TextUtils.isEmpty(info.getName().trim())) {
                    helper.setText(R.id.alphalist_name_tv, info.getExtension());
                } else {
                    helper.setText(R.id.alphalist_name_tv, info.getName());
                }

                helper.setGone(R.id.line_divider, item.isDividerHidden());

                break;
            }
            case 11:
                OrganizationModel info = (OrganizationModel) item.getModel();
                if (info != null) {
                    helper.setText(R.id.tv_name, info.getName());
                    // The count comes from OrganizationManager by organization id and is wrapped
                    // in parentheses; a count of 5 renders as "(5)".
                    helper.setText(R.id.tv_count, "(" + OrganizationManager.getInstance().getOrgCount(info.getId()) + ")");
                }

                helper.setGone(R.id.line_divider, item.isDividerHidden());
                break;

            // Header rows get only their text; they have no divider handling.
            case 13: {
                CommonModel commonModel = (CommonModel) item.getModel();
                helper.setText(R.id.alphalist_catalog_tv, commonModel.getName());
            }
            break;
        }

    }


    /**
     * Every type registered here must also have a case in convert. A type not registered here has
     * no layout to inflate.
     */
    static final class ItemProvider extends BaseMultiTypeDelegate<AlphaListItem> {

        public ItemProvider() {
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_mobile_contact);
        }

        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            return data.get(position).getType();
        }

    }

}
