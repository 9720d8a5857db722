/*
 * Binds each member row from the ExtensionModel inside its AlphaListItem: avatar, name, an owner
 * badge shown only on the owner's row, and a divider hidden on the last item. In removal mode a
 * checkbox is shown, and its image is read from the shared ImGroupManager delete data at bind
 * time, so rows must be rebound after the selection changes.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.widget.TextView;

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
import java.util.Objects;

import app.support.AppManager;

public class TeamMemberListAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    /**
     * True for removal lists; it decides whether the checkbox column appears.
     */
    private boolean isRemove;
    private ExtensionModel admin;

    public TeamMemberListAdapter(@Nullable List<AlphaListItem> datas, boolean isRemove, ExtensionModel admin) {
        super(R.layout.item_team_member, datas);
        this.isRemove = isRemove;
        this.admin = admin;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        AvatarImageView photoView = helper.getView(R.id.photo_aiv);
        TextView nameView = helper.getView(R.id.name_tv);

        ExtensionModel extensionModel = (ExtensionModel) item.getData();

        photoView.loadAvatar(AppManager.getExtensionPhotoJson(extensionModel));
        nameView.setText(extensionModel.getName());

        boolean isAdmin = Objects.equals(admin.getExtension(), extensionModel.getExtension());

        helper.setGone(R.id.admin_tv, !isAdmin);
        helper.setGone(R.id.line_divider, item.isLast());

        if (isRemove) {// 移除列表
            helper.setGone(R.id.check_iv, false);

            // The owner cannot be removed, so their box is always drawn disabled and never shows a
            // selection.
            if (isAdmin) {
                helper.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_disable);
            } else {
                boolean isSelect = ImGroupManager.getInstance().isInDeleteData(extensionModel);
                if (isSelect) {
                    helper.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_checked);
                } else {
                    helper.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_unchecked);
                }
            }

        } else {
            helper.setGone(R.id.check_iv, true);
        }
    }

}
