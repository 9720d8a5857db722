/*
 * Binds one phone-contact row of an alphabetical list, with an optional letter header, avatar,
 * name and divider, plus a checkbox drawn from the shared SelectedManager state when selection
 * mode is 1.
 */
package app.mobilecontact;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.selection.SelectedManager;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import app.support.AppManager;

/**
 * Provider for view type 1; the adapter has to hold AlphaListItems whose data is a
 * MobileContactModel.
 */
public class MobileContactAdapter extends BaseItemProvider<AlphaListItem> {

    /**
     * Only the value 1 shows the checkbox; any other value hides it.
     */
    private int selectionMode;

    public MobileContactAdapter(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_contact;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        // A null item returns early and leaves the recycled row as it was.
        if (item == null) return;

        // Header visibility comes from the item, so the letter is shown only where
        // isCatalogVisible is true and hidden on every other row.
        if (item.isCatalogVisible()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, item.getCatalog());
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        // Unchecked cast: data of any other type throws ClassCastException.
        MobileContactModel model = (MobileContactModel) item.getData();

        String photoJson = AppManager.getContactPhotoJson(model);
        AvatarImageView avatarImageView = holder.getView(R.id.alphalist_photo_civ);
        avatarImageView.loadAvatar(photoJson);
        holder.setText(R.id.alphalist_name_tv, model.getName());

        holder.setGone(R.id.line_divider, item.isDividerHidden());

        // 选择模式下显示勾选框
        if (selectionMode == 1) {
            holder.setGone(R.id.alphalist_select_rb, false);
            boolean isConferenceMember = SelectedManager.getInstance().isConferenceMember(item);
            boolean isSelected = SelectedManager.getInstance().containsSelected(item);

            // Conference membership is tested first, so a member shows the default icon even if it
            // is also selected; for everyone else the icon follows containsSelected.
            if (isConferenceMember) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (isSelected) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        } else {
            holder.setGone(R.id.alphalist_select_rb, true);
        }
    }


}
