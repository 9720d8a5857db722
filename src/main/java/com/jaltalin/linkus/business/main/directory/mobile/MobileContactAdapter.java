/*
 * Adapter for the phone contact list: one provider built with the select type draws every row,
 * each row has item type 1 and span 1, and clicks on the R.id.cl child view are reported as child
 * clicks.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;


public class MobileContactAdapter extends SortAdapter {

    MobileContactAdapter(int selectType) {
        super();
        addItemProvider(new app.mobilecontact.MobileContactAdapter(selectType));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    public boolean isItemSelectable(int position) {
        return getItem(position).isSelectable();
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
        return 1;
    }
}
