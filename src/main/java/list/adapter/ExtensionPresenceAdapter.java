/*
 * Binds extension rows for a presence list, using the item_extension_dest layout with view type 1.
 * Each row can open with a catalog header and shows the avatar, a presence icon and presence text
 * from ExtensionStatusManager, and the extension's name or number. The background corners mark the
 * row's place in its group.
 */
package list.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import adapter.BaseItemAdapter;

import app.directory.ExtensionStatusManager;

import app.support.AppManager;

public class ExtensionPresenceAdapter extends BaseItemAdapter<AlphaListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_dest;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        if (item == null)
            return;
        if (item.isCatalogHead()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, item.getCatalogName());
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }
        // The payload must be an ExtensionModel, or the cast throws.
        ExtensionModel extensionModel = (ExtensionModel) item.getData();
        String extensionPhoto = AppManager.getExtensionPhotoJson(extensionModel);
        AvatarImageView avatarImageView = holder.getView(R.id.alphalist_photo_civ);
        avatarImageView.loadAvatar(extensionPhoto);

        // The status model is fetched once and reused for the icon, the status code and the prefix
        // text.
        ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().toStatusModel(extensionModel);
        holder.setImageResource(R.id.alphalist_status_iv, statusModel.getPresenceSrc());

        int status = statusModel.getStatus();
        // 状态 2 和 4 只显示前缀，其余状态追加 presenceInfo
        if (status == 2) {
            holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
        } else if (status == 4) {
            holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
        } else {
            // A null or empty presenceInfo becomes an empty string, so the text is the bare prefix
            // rather than the prefix followed by the word null.
            String presenceInfo = TextUtils.isEmpty(extensionModel.getPresenceInfo()) ? "" : extensionModel.getPresenceInfo();
            holder.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix() + presenceInfo);
        }
        // A name that is empty or only spaces falls back to the extension number; otherwise the
        // untrimmed name is shown.
        if (TextUtils.isEmpty(extensionModel.getName().trim())) {
            holder.setText(R.id.alphalist_name_tv, extensionModel.getExtension());
        } else {
            holder.setText(R.id.alphalist_name_tv, extensionModel.getName());
        }


        // The combined header-and-last case comes first, so a one-row group gets all its corners
        // rounded and not just the top ones.
        if (item.isCatalogHead() && item.isLastItem())
            holder.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        else if (item.isCatalogHead())
            holder.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        else if (item.isLastItem())
            holder.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        else
            holder.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);

        holder.setGone(R.id.line_divider, item.isLastItem());
        holder.setGone(R.id.iv_select, !item.isSelectable());
    }
}
