/*
 * Binds extension rows for a destination list with view type 15. Each row shows an avatar, a
 * presence icon from ExtensionStatusManager, the name with an optional search highlight, and a
 * type label before the subtitle with a second highlight. Catalog headers are never shown; the
 * background corners mark where a group starts and ends.
 */
package list.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import adapter.BaseItemAdapter;

import app.directory.ExtensionStatusManager;

import app.support.AppManager;

import app.blur.ContactListHelper;

public class ExtensionDestAdapter extends BaseItemAdapter<AlphaListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_dest;
    }

    @Override
    public int getItemViewType() {
        return 15;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        if (item == null)
            return;
        // Always hidden here, unlike ExtensionPresenceAdapter, which shows the header for
        // catalog-head items.
        holder.setGone(R.id.alpha_list_catalog_container, true);
        // The payload must be an ExtensionModel, or the cast throws.
        ExtensionModel extensionModel = (ExtensionModel) item.getData();
        String extensionPhoto = AppManager.getExtensionPhotoJson(extensionModel);
        AvatarImageView avatarImageView = holder.getView(R.id.alphalist_photo_civ);
        avatarImageView.loadAvatar(extensionPhoto);
        holder.setImageResource(R.id.alphalist_status_iv, ExtensionStatusManager.getInstance().toStatusModel(extensionModel).getPresenceSrc());

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        SpannableStringBuilder nameSpan = new SpannableStringBuilder(item.getName());
        // A start of -1 means no match. The end is exclusive, so a start of 2 and an end of 5
        // color characters 2 to 4. Indices past the name length make setSpan throw.
        if (item.getHighlightStart() > -1 && item.getHighlightEnd() >= item.getHighlightStart())//设置高亮
            nameSpan.setSpan(colorSpan, item.getHighlightStart(), item.getHighlightEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The label text is a resource chosen by the item's type, placed in brackets and followed
        // by a space, ahead of the subtitle.
        String label = "[" + context.getString(ContactListHelper.getLabelResId(item.getType())) + "] ";
        int labelLength = label.length();
        SpannableStringBuilder labelSpan = new SpannableStringBuilder(label + item.getSubtitle());
        // Second-highlight indices count from the start of the subtitle, so both are shifted by
        // the label length. With a 7-character label, a match at 0 to 3 is colored at 7 to 10.
        if (item.getSecondHighlightStart() > -1 && item.getHighlightEnd() >= item.getHighlightStart())//设置高亮
            labelSpan.setSpan(colorSpan, item.getSecondHighlightStart() + labelLength, item.getSecondHighlightEnd() + labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        holder.setText(R.id.alphalist_name_tv, nameSpan);
        holder.setText(R.id.alphalist_presence_tv, labelSpan);

        // The most specific case comes first, so a one-row group gets all four corners rounded.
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
