/*
 * Binds one ExtensionModel to a grid cell. bindViews looks up the avatar and name views once, and
 * handleData then fills them for each model, so bindViews must run before handleData; setViews
 * does nothing.
 */
package com.jaltalin.linkus.im.business.team;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import kale.adapter.item.AdapterItem;

/** One cell of the team info member grid: the member's avatar and name (the extension number when unnamed). */
public class ImGroupMemberItem implements AdapterItem<ExtensionModel> {
    private AvatarImageView avatar;
    private TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.nim_team_member_item;
    }

    @Override
    public void bindViews(@NonNull View root) {
        avatar = root.findViewById(R.id.im_member_avatar);
        name = root.findViewById(R.id.im_member_name);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(ExtensionModel model, int position) {
        avatar.loadAvatar(model.getPhotoUri());
        // Example: a member whose name is empty and whose extension is 801 shows 801.
        name.setText(TextUtils.isEmpty(model.getName()) ? model.getExtension() : model.getName());
    }
}
