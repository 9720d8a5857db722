/*
 * Shows each SelectedModel entry as an item_select_member row whose bottom_avatar view loads that
 * entry's photo URI.
 */
package com.jaltalin.linkus.business.conference;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.SelectedModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

public class CBottomAvatarAdapter extends BaseQuickAdapter<SelectedModel, BaseViewHolder> {
    public CBottomAvatarAdapter(@Nullable List<SelectedModel> data) {
        super(R.layout.item_select_member, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedModel item) {
        // The URI is passed to loadAvatar unchanged, so AvatarImageView decides how a null or
        // empty value is shown.
        String photoUri = item.getPhotoUri();
        AvatarImageView avatarImageView = helper.getView(R.id.bottom_avatar);
        avatarImageView.loadAvatar(photoUri);
    }
}
