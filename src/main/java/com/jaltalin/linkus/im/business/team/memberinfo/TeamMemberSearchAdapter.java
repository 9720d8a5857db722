/*
 * Binds search-result rows for team members: avatar, name, an admin badge, a divider and, in
 * remove mode, a checkbox. The checkbox image comes from ImGroupManager's deletion set each time a
 * row is bound. The remove flag and the admin model are fixed when the adapter is built, and
 * setData swaps the whole list through BaseQuickAdapter.setList.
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

public class TeamMemberSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder>{
    private boolean isRemove;
    private ExtensionModel admin;

    public TeamMemberSearchAdapter(@Nullable List<AlphaListItem> data, boolean isRemove, ExtensionModel admin) {
        super(R.layout.item_team_member, data);
        this.isRemove = isRemove;
        this.admin = admin;
    }

    public void setData(List<AlphaListItem> data) {
        super.setList(data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        AvatarImageView photoAiv= helper.getView(R.id.photo_aiv);
        TextView nameTv = helper.getView(R.id.name_tv);

        // Each row must carry an ExtensionModel as its model, or this cast throws.
        ExtensionModel model = (ExtensionModel) item.getModel();
        photoAiv.loadAvatar(AppManager.getExtensionPhotoJson(model));
        nameTv.setText(model.getName());

        // The admin is matched by extension number, and admin must not be null. Objects.equals
        // also treats two null extensions as a match.
        boolean isAdmin = Objects.equals(admin.getExtension(),model.getExtension());
        helper.setGone(R.id.admin_tv, !isAdmin);
        helper.setGone(R.id.line_divider, item.isLast());

        if (isRemove) {
            helper.setGone(R.id.check_iv, false);
            // The admin's box is always drawn disabled, whatever the deletion set holds.
            if (isAdmin) {
                helper.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_disable);
            } else {
                // The deletion set is checked on every bind, so refreshing the adapter after the
                // set changes updates the tick.
                if (ImGroupManager.getInstance().isInDeleteData(model)) {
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
