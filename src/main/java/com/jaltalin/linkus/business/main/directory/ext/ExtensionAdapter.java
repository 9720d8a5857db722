/*
 * Feeds extension rows into the sorted directory list. Every row is drawn by one item provider
 * built with the fragment type, uses item type 1 and spans one column, and clicks on the R.id.cl
 * child view are reported as child clicks.
 */
package com.jaltalin.linkus.business.main.directory.ext;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.ExtensionItemProvider;

public class ExtensionAdapter extends SortAdapter {

    public ExtensionAdapter(int fragmentType) {
        super();
        addItemProvider(new ExtensionItemProvider(fragmentType));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return 1;
    }

    @Override
    public boolean isItemSelectable(int position) {
        if (position >= getItemCount() || hasEmptyView()) {
            return false;
        }
        return position >= 0 && getItem(position).isSelectable();
    }
}
