/*
 * Adapter for the recent-conversation list in the forward picker. Each item is an AlphaListItem
 * wrapping a RecentContact. The title comes from UserInfoHelper by contact id and session type.
 * Team sessions show a fixed group icon; other sessions load an avatar from the extension that
 * ImCache finds for that peer. The item's header and last flags decide whether the catalog header
 * and the divider are shown.
 */
package com.jaltalin.linkus.im.business.forward;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.support.AppManager;

/**
 * 最近联系人 适配器
 */
public class ForwardRecentAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public ForwardRecentAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_mobile_contact, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // The shared contact-row layout has a selection control that this picker never uses, so it
        // is hidden on every row.
        helper.setGone(R.id.alphalist_select_rb, true);
        AvatarImageView portraitCiv = helper.getView(R.id.alphalist_photo_civ);
        TextView nameTv = helper.getView(R.id.alphalist_name_tv);
        TextView catalogTv = helper.getView(R.id.alphalist_catalog_tv);

        // The cast relies on ForwardContactFragment storing a RecentContact as each item's data.
        RecentContact recent = (RecentContact) item.getData();
        nameTv.setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            portraitCiv.setImageResource(R.drawable.nim_avatar_group);
        } else {
            portraitCiv.loadAvatar(AppManager.getExtensionPhotoJson(ImCache.getExtensionModelByP2P(recent.getContactId())));
        }

        // Header is checked before last. A header row shows both the catalog and the divider, a
        // last row hides both, and middle rows hide the catalog but keep the divider. Example: a
        // single-item list is both header and last, so it is drawn as a header, with the catalog
        // and divider visible.
        if (item.isHeader()) {
            helper.setGone(R.id.alpha_list_catalog_container, false);
            helper.setGone(R.id.line_divider, false);
            catalogTv.setText(R.string.im_recently_chat);
        } else if (item.isLast()) {
            helper.setGone(R.id.alpha_list_catalog_container, true);
            helper.setGone(R.id.line_divider, true);
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
            helper.setGone(R.id.line_divider, false);
        }
    }
}
