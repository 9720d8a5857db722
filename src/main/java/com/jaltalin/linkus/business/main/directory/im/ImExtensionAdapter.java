/*
 * A single-column, single-type adapter for the IM contact picker. Every row is drawn by an
 * ExtensionListAdapter provider, and taps on the view with id cl are reported as child clicks.
 */
package com.jaltalin.linkus.business.main.directory.im;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.im.list.ExtensionListAdapter;

public class ImExtensionAdapter extends SortAdapter {

    public ImExtensionAdapter(int selectType) {
        addItemProvider(new ExtensionListAdapter(selectType));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    public boolean isItemSelectable(int position) {
        // Positions out of range, or any position while the empty view is shown, count as not
        // selectable. Otherwise the item's own flag decides.
        if (position >= getItemCount() || hasEmptyView() || position < 0) {
            return false;
        }

        AlphaListItem item = getItem(position);
        return item.isSelectable();
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return 1;
    }
}
