/*
 * Binds an extension row in the forward search list. The item must be an AlphaListItem whose data
 * is an ExtensionModel. The first item shows the extension section header; the last item hides its
 * divider and shows bottom spacing instead. The avatar is loaded from the photo data that
 * AppManager derives from the extension.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import app.support.AppManager;

public class ForwardExtItemProvider extends BaseItemProvider<Object> {

    @Override
    public int getItemViewType() {
        // Must equal the item type that ForwardSearchAdapter.getItemType reports for extension
        // rows, so that type 0 items are sent here.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object itemViewType) {
        TextView catalogTv = helper.getView(R.id.alphalist_catalog_tv);
        AvatarImageView portraitCiv = helper.getView(R.id.alphalist_photo_civ);
        TextView nameTv = helper.getView(R.id.alphalist_name_tv);
        View lineDivider = helper.getView(R.id.line_divider);
        View spaceE = helper.getView(R.id.space_empty);
        // The cast fails if the adapter ever hands this provider something other than an
        // AlphaListItem.
        AlphaListItem entity = (AlphaListItem) itemViewType;

        if (entity.isHeader()) {
            helper.setGone(R.id.head_layout, false);
            catalogTv.setText(R.string.contacts_exts);
        } else {
            helper.setGone(R.id.head_layout, true);
        }

        // Example: in a list of 4 extensions only the fourth hides its divider; a list of one is
        // both header and last.
        if (entity.isLast()) {
            lineDivider.setVisibility(View.GONE);
            spaceE.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            spaceE.setVisibility(View.GONE);
        }

        nameTv.setText(entity.getName());
        portraitCiv.loadAvatar(AppManager.getExtensionPhotoJson((ExtensionModel) entity.getData()));
    }
}
