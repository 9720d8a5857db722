/*
 * Search result list: each AlphaListItem is drawn by one MobileItemAdapter provider that receives
 * the number to add, every row has type 1, and setFilteredList swaps in a new result list.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.directory.list.MobileItemAdapter;

public class MobileSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    MobileSearchAdapter(String number) {
        super();
        addItemProvider(new MobileItemAdapter(number));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
        return 1;
    }


    public void setFilteredList(ArrayList<AlphaListItem> list, MobileContactDirectory mobileContactDirectory) {
        super.setList(list);
    }

}
