/*
 * Draws the members of one extension group as contact rows with an avatar, a display name and a
 * selection icon. The icon comes from ImGroupManager: it shows default, checked or unchecked
 * depending on whether the extension is a default or a cached selection. Each item's object must
 * be an ExtensionModel.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.support.AppManager;

//扩展组详情
public class ImExtGroupDetailAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
    public ImExtGroupDetailAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_mobile_contact, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // Hides the alphabet section header, so rows appear as a flat list.
        helper.setGone(R.id.alpha_list_catalog_container, true);
        ExtensionModel model = (ExtensionModel) item.getObject();
        // The avatar is loaded from JSON that AppManager builds from the extension.
        String photoJson = AppManager.getExtensionPhotoJson(model);
        AvatarImageView avatarView = helper.getView(R.id.alphalist_photo_civ);
        avatarView.loadAvatar(photoJson);

        // The name is blank-checked after trimming: a name of "  " shows the extension number
        // instead.
        if (TextUtils.isEmpty(model.getName().trim())) {
            helper.setText(R.id.alphalist_name_tv, model.getExtension());
        } else {
            helper.setText(R.id.alphalist_name_tv, model.getName());
        }
        helper.setGone(R.id.line_divider, item.isDividerHidden());
        // The selection icon is always visible here; unlike the group list, there is no disabled
        // state.
        helper.setGone(R.id.alphalist_select_rb, false);

        ExtensionModel extensionModel = (ExtensionModel) item.getObject();
        boolean isDefault = ImGroupManager.getInstance().isExtDefault(extensionModel);
        boolean cached = ImGroupManager.getInstance().isExtCached(extensionModel);

        // Default takes priority over cached.
        if (isDefault) {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
        } else if (cached) {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
        } else {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
        }
    }
}
