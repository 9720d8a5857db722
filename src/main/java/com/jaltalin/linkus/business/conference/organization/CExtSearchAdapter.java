/*
 * Binds conference-picker search results into rows of a single layout. Each AlphaListItem wraps an
 * ExtensionModel, whose avatar and presence icon are drawn. The item's name and number are shown
 * with the matched ranges highlighted in blue. The selection checkbox is read from
 * SelectedManager's shared state at bind time, so rows only change when the owner rebinds them.
 * Only the route icon is registered as a child click target, and whole-row clicks go through the
 * adapter's item click listener.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.selection.SelectedManager;

import java.util.List;

import app.blur.ContactListHelper;

import app.directory.ExtensionStatusManager;

import app.support.AppManager;

public class CExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public CExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_conference_ext, data);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        ExtensionModel extension = (ExtensionModel) item.getData();
        // The alphabet catalog header in the shared row layout is hidden for every result, and the
        // checkbox is shown for every result.
        helper.setGone(R.id.alpha_list_catalog_container, true);
        helper.setGone(R.id.iv_select, false);

        ((AvatarImageView) helper.getView(R.id.iv_photo)).loadAvatar(AppManager.getExtensionPhotoJson(extension));
        ExtensionStatusModel statusCode = ExtensionStatusManager.getInstance().toStatusModel(extension);
        helper.setImageResource(R.id.iv_status, statusCode.getPresenceSrc());

        String name = item.getName();
        String number = item.getNumber();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        // The number line gets a bracketed prefix built from the item's type label. The prefix
        // length is added to the number's match offsets so the highlight falls on the number and
        // not on the label.
        String type = "[" + getContext().getString(ContactListHelper.getLabelResId(item.getType())) + "] ";
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // A start of -1 means the name had no match, and then the name is shown without a span.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()){
            builder.setSpan(colorSpan, item.getNameStart(), item.getNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableStringBuilder numberBuilder = new SpannableStringBuilder(type + number);
        if (item.getNumberStart() > -1 && item.getNameEnd() >= item.getNameStart()){
            // Worked example: with a 6-character prefix and a number match from offset 1 to 3, the
            // span covers 7 to 9 in the combined text.
            numberBuilder.setSpan(colorSpan, type.length() + item.getNumberStart(), type.length() + item.getNumberEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_name, builder);
        helper.setText(R.id.tv_number, numberBuilder);

        // Extension-type entries hide the route icon and other types show it, so the child click
        // registered in the constructor can only fire on non-extension rows.
        if (ContactListHelper.isExtensionType(item.getType())){
            helper.setGone(R.id.iv_route, true);
        } else {
            helper.setGone(R.id.iv_route, false);
        }

        boolean isConferenceMember = SelectedManager.getInstance().isConferenceMember(item);
        boolean isSelected = SelectedManager.getInstance().containsSelected(item);
        boolean isSameIdDifferentNumber = SelectedManager.getInstance().hasSameIdDifferentNumber(item);
        // The order decides the icon. An existing conference member shows the default box even if
        // it is also selected. A contact whose id is already selected under a different number
        // shows disabled. Only after those checks does the plain checked or unchecked state apply.
        if (isConferenceMember){
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (isSameIdDifferentNumber){
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (isSelected){
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }
        helper.setGone(R.id.line_divider, item.isDividerGone());
    }
}
