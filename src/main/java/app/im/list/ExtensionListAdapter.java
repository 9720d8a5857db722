/*
 * Item adapter of view type 1 for extension rows in an alphabetic list. Each row may start with a
 * catalog letter header, shows an avatar and a name, and hides its divider at the end of a group.
 * In selection mode it shows a checkbox drawn from the item's own flags.
 */
package app.im.list;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import adapter.BaseItemAdapter;
import app.support.AppManager;

public class ExtensionListAdapter extends BaseItemAdapter<AlphaListItem> {

    private int selectMode;

    public ExtensionListAdapter(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_contact;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem catalog) {
        // A null item leaves the recycled row exactly as it was last bound.
        if (catalog == null) {
            return;
        }
        if (catalog.isCatalogHeader()) {
            helper.setGone(R.id.alpha_list_catalog_container, false);
            helper.setText(R.id.alphalist_catalog_tv, catalog.getCatalog());
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }
        ExtensionModel extension = (ExtensionModel) catalog.getData();
        String  photoJson  = AppManager.getExtensionPhotoJson(extension);
        AvatarImageView avatarView = helper.getView(R.id.alphalist_photo_civ);
        avatarView.loadAvatar(photoJson);
        // A blank name such as "  " falls back to the extension number. getName() must not be null
        // here.
        if (TextUtils.isEmpty(extension.getName().trim())) {
            helper.setText(R.id.alphalist_name_tv, extension.getExtension());
        } else {
            helper.setText(R.id.alphalist_name_tv, extension.getName());
        }
        // setGone with true hides the view, so the divider disappears on the last row of a group.
        helper.setGone(R.id.line_divider, catalog.isGroupEnd());

        if (selectMode == 0) {
            helper.setGone(R.id.alphalist_select_rb, true);
        } else {
            helper.setGone(R.id.alphalist_select_rb, false);
            // Default-checked items get the default icon ahead of checked ones, in the same order
            // ContactItemHolder uses.
            boolean isDefault = catalog.isDefaultChecked();
            if (isDefault) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (catalog.isChecked()) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        }

    }
}
