package com.jaltalin.linkus.business.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.GVReadStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.support.AppManager;

/**
 * Binds each read-status entry to an item_gv_details row showing its avatar, its name and a read
 * marker.
 */
public class GVDetailAdapter extends BaseQuickAdapter<GVReadStatusModel, BaseViewHolder> {
    public GVDetailAdapter(@Nullable List<GVReadStatusModel> data) {
        super(R.layout.item_gv_details, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GVReadStatusModel item) {
        // The avatar JSON is looked up by the entry's number and passed to AvatarImageView to load
        // the image.
        String avatarJson = AppManager.getPhotoJson(item.getNumber());
        AvatarImageView ivPhoto = (AvatarImageView) helper.getView(R.id.iv_photo);
        ivPhoto.loadAvatar(avatarJson);
        helper.setText(R.id.tv_details_name, item.getName());
        // The read marker is hidden for unread entries and shown for read ones.
        helper.setVisible(R.id.iv_read, item.isRead());
    }
}
