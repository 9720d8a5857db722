/*
 * Shows "show more" rows. Tapping one switches the AllContactSearchActivity to the tab whose type
 * is stored as the item's target. When the adapter is built with the no-argument constructor, taps
 * do nothing.
 */
package com.jaltalin.linkus.business.main.directory;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

public class ShowMoreAdapter extends FastClickAdapter<Object> {

    private AllContactSearchActivity activity;

    public ShowMoreAdapter() {
    }

    public ShowMoreAdapter(AllContactSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object data, int position) {
        if (data instanceof AlphaListItem) {
            // The target must be an Integer; the cast unboxes it, so a target of any other type or
            // null throws.
            int type = (int) ((AlphaListItem) data).getTarget();
            if (activity != null) {
                activity.selectTab(type);
            }
        }

    }

    @Override
    protected void onChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object data, int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_show_more;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        AlphaListItem listItem = (AlphaListItem) item;
        // Each row shows or hides its spacer according to the item's isSpaceHidden flag.
        helper.setGone(R.id.space_empty, listItem.isSpaceHidden());
    }

    @Override
    public int getItemViewType() {
        return 8;
    }
}
