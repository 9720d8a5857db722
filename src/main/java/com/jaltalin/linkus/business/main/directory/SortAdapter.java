/*
 * Loads SearchPage results into a multi-provider adapter and reports each page's position and
 * total to an optional listener. A page marked complete leaves the data as it is. Any other page
 * replaces the data through setDiffNewData.
 */
package com.jaltalin.linkus.business.main.directory;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import decoration.ItemCategoryRule;
import log.Logger;

public abstract class SortAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements ItemCategoryRule {

    /**
     * This field may be null; every notification checks for null first.
     */
    public OnRangeChangedListener listener;

    public void setListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void updateData(SearchPage page) {
        Logger.log("SortAdapter updateData");
        int position = page.getPosition();
        // A complete page changes no data and only reports its position and total.
        if (page.isComplete()) {
            if (listener != null) {
                listener.onRangeChanged(position, page.getTotal());
            }
            return;
        }
        List<AlphaListItem> data;
        List<? extends AlphaListItem> items = page.getItems();
        // Null or empty items produce an empty list, so the displayed data is cleared. The items
        // are copied into a new list so the adapter holds a list separate from the page's.
        if (CollectionUtils.isNotEmpty(items)) {
            data = new ArrayList<>(items);
        } else {
            data = new ArrayList<>();
        }
        // The diff uses the callback installed through setDiffCallback, and the listener is told
        // only after the new data is submitted.
        setDiffNewData(data);
        if (listener != null) {
            listener.onRangeChanged(position, page.getTotal());
        }
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(int position, int total);
    }
}
