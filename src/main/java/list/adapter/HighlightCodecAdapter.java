/*
 * Binds codec rows like CodecAdapter, with the same layout and view type 16, but colors the
 * matched part of the name with the R.color.blue color so search results show where the query hit.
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

import adapter.BaseItemAdapter;

public class HighlightCodecAdapter extends BaseItemAdapter<AlphaListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_codec;
    }

    @Override
    public int getItemViewType() {
        return 16;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, AlphaListItem alphaListItem) {
        //设置高亮文本匹配位置
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        SpannableStringBuilder span = new SpannableStringBuilder(alphaListItem.getName());
        // A highlight start of -1 means no match. The end is exclusive, so a start of 1 and an end
        // of 4 color characters 1 to 3. Indices beyond the name length make setSpan throw.
        if (alphaListItem.getHighlightStart() > -1 && alphaListItem.getHighlightEnd() >= alphaListItem.getHighlightStart())//设置高亮
            span.setSpan(colorSpan, alphaListItem.getHighlightStart(), alphaListItem.getHighlightEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        baseViewHolder.setText(R.id.tvTag, span);

        // Header rows hide the separator line, and the select icon appears only for selectable
        // items.
        baseViewHolder.setGone(R.id.line, alphaListItem.isCatalogHead());
        baseViewHolder.setGone(R.id.ivSelect, !alphaListItem.isSelectable());
        // The cases are tested from most to least specific, so a group of one row gets all four
        // corners rounded.
        if (alphaListItem.isCatalogHead() && alphaListItem.isLastItem())
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        else if (alphaListItem.isCatalogHead())
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        else if (alphaListItem.isLastItem())
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        else
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);
    }

}
