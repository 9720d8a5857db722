/*
 * Adapter for the extension tab of the transfer picker. Every row is type 0 and drawn by one
 * ExtensionItemProvider built with false. Taps on a row's R.id.cl child are reported as child
 * clicks.
 */
package com.jaltalin.linkus.message.transfer.group;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.ExtensionItemProvider;

public class MessageTransferExtAdapter extends SortAdapter {

    public MessageTransferExtAdapter() {
        super();
        addItemProvider(new ExtensionItemProvider(false));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    public int getItemSpan(int position) {
        // Every row reports a span of 0.
        return 0;
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return 0;
    }

    @Override
    public boolean isItemSelectable(int position) {
        // Negative positions, positions from getItemCount up, and any position while the empty view
        // shows are not selectable.
        if (position >= getItemCount() || hasEmptyView() || position < 0) {
            return false;
        }
        // Otherwise the item's own isSelectable flag decides.
        return getItem(position).isSelectable();
    }
}
