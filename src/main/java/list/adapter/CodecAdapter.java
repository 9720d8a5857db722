/*
 * Binds plain codec rows to the item_codec layout, using view type 16 like HighlightCodecAdapter.
 * Each row shows the item name, a select icon for selectable items, and a background whose rounded
 * corners depend on the row's place in its group.
 */
package list.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import adapter.BaseItemAdapter;

public class CodecAdapter extends BaseItemAdapter<AlphaListItem> {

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
        baseViewHolder.setText(R.id.tvTag, alphaListItem.getName());
        baseViewHolder.setGone(R.id.ivSelect, !alphaListItem.isSelectable());
        // Header rows hide the separator line.
        baseViewHolder.setGone(R.id.line, alphaListItem.isCatalogHead());
        // The combined header-and-last case must be tested first, or a one-row group would match
        // the header branch and get only its top corners rounded.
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
