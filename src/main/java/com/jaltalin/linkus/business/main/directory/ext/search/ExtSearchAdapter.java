/*
 * Binds one row of the extension search results: each AlphaListItem carries an ExtensionModel,
 * from which the row loads the avatar and presence icon, then builds name and number texts with
 * the matched ranges colored blue. The alphabet catalog header and the route and info icons are
 * always hidden, and the divider is hidden for the last item.
 */
package com.jaltalin.linkus.business.main.directory.ext.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.blur.ContactListHelper;

import app.directory.ExtensionStatusManager;

import app.support.AppManager;

public class ExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public ExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_extension_combine, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // The item's data must be an ExtensionModel, since any other payload fails this cast.
        ExtensionModel extensionModel = (ExtensionModel) item.getData();
        // hide the alphaList layout
        helper.setGone(R.id.alpha_list_catalog_container, true);

        helper.setGone(R.id.iv_route, true);
        helper.setGone(R.id.iv_info, true);

        AvatarImageView ivPhoto = helper.getView(R.id.iv_photo);
        ivPhoto.loadAvatar(AppManager.getExtensionPhotoJson(extensionModel));
        // status
        helper.setImageResource(R.id.iv_status,
                ExtensionStatusManager.getInstance().toStatusModel(extensionModel).getPresenceSrc());


        // name
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        SpannableStringBuilder nameSpannableStringBuilder = new SpannableStringBuilder(item.getName());
        // A start of -1 means the name did not match. The span runs from start up to, but not
        // including, end.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            nameSpannableStringBuilder.setSpan(foregroundColorSpan, item.getNameStart(), item.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // number
        String type = "["  + getContext().getString(ContactListHelper.getLabelResId(item.getType())) + "] ";
        // Match positions count from the bare number, so they are shifted by the prefix length.
        // With a prefix "[Ab] " of length 5, a match at 0..3 is colored at 5..8.
        int offset = type.length();
        SpannableStringBuilder numberSpannableStringBuilder = new SpannableStringBuilder(type + item.getNumber());
        if (item.getNumberStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            numberSpannableStringBuilder.setSpan(foregroundColorSpan, item.getNumberStart() + offset, item.getNumberEnd() + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_name, nameSpannableStringBuilder);
        helper.setText(R.id.tv_number, numberSpannableStringBuilder);
        // setGone with true hides the divider, so only the final row has no line under it.
        helper.setGone(R.id.line_divider, item.isLastItem());

    }
}
