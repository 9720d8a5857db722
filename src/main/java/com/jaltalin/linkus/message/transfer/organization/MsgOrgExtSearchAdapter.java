/*
 * Binds extension search hits to the mobile-contact row layout, showing only avatar, name and
 * divider. The catalog header and selection radio button that the layout also contains are always
 * hidden. The item model is cast to ExtensionModel to build the avatar, so every item in the list
 * must wrap an extension.
 */
package com.jaltalin.linkus.message.transfer.organization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.support.AppManager;

public class MsgOrgExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public MsgOrgExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_mobile_contact, data);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        if (item == null) {
            return;
        }
        // The shared row layout carries an alphabet header and a selection button; search results
        // use neither, so both are hidden on every bind.
        helper.setGone(R.id.alpha_list_catalog_container, true);
        helper.setGone(R.id.alphalist_select_rb,true);
        // The cast throws ClassCastException if an item's model is not an ExtensionModel.
        String photoInfo = AppManager.getExtensionPhotoJson((ExtensionModel) item.getModel());
        ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(photoInfo);

        helper.setText(R.id.alphalist_name_tv, item.getName());
        helper.setGone(R.id.line_divider, item.isDividerHidden());
    }


}
