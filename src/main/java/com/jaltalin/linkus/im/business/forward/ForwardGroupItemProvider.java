/*
 * Binds a group-chat row in the forward search list. It uses the same row layout as extension
 * rows. The first item shows the group-chat section header, and the last item swaps its divider
 * for bottom spacing. Every group row shows one fixed group avatar and the item's name.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ForwardGroupItemProvider extends BaseItemProvider<Object> {

    @Override
    public int getItemViewType() {
        // Must equal the item type that ForwardSearchAdapter.getItemType reports for group rows,
        // so that type 1 items are sent here.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object itemViewType) {
        TextView catalogTv = helper.getView(R.id.alphalist_catalog_tv);
        // The layout view is an AvatarImageView, but only its plain ImageView behaviour is used,
        // because group rows show a fixed drawable.
        AppCompatImageView portraitCiv = (AvatarImageView) helper.getView(R.id.alphalist_photo_civ);
        TextView nameTv = helper.getView(R.id.alphalist_name_tv);
        View lineDivider = helper.getView(R.id.line_divider);
        View spaceE = helper.getView(R.id.space_empty);
        AlphaListItem entity = (AlphaListItem) itemViewType;

        if (entity.isHeader()) {
            helper.setGone(R.id.head_layout, false);
            catalogTv.setText(R.string.im_group_chat);
        } else {
            helper.setGone(R.id.head_layout, true);
        }

        if (entity.isLast()) {
            lineDivider.setVisibility(View.GONE);
            spaceE.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            spaceE.setVisibility(View.GONE);
        }

        nameTv.setText(entity.getName());
        // Group rows load no per-group picture; each one gets the same bundled icon.
        portraitCiv.setImageResource(R.drawable.nim_avatar_group);
    }
}
