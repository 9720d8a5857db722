package com.jaltalin.linkus.im.business.contact;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

/** The avatars of the selected members in the bottom bar of the IM contact selector and the team member list. */
public class ImBottomAvatarAdapter extends BaseQuickAdapter<ExtensionModel, BaseViewHolder> {
    public ImBottomAvatarAdapter(@Nullable List<ExtensionModel> data) {
        super(R.layout.item_select_member, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtensionModel item) {
        AvatarImageView avatarImageView = helper.getView(R.id.bottom_avatar);
        avatarImageView.loadAvatar(item.getPhotoUri());
    }
}
