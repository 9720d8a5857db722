/*
 * Feeds the extension picker list, where every row is type 1 and is drawn by the single
 * ExtensionPresenceAdapter provider. updateData receives a SearchPage, copies its items into a new
 * list and passes them to setDiffNewData, then tells the registered DataUpdateListener the page
 * position and total. A page marked complete skips the list update and only notifies the listener.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import list.adapter.ExtensionPresenceAdapter;
import decoration.ItemCategoryRule;

public class DestinationExtAdapter extends BaseProviderMultiAdapter<AlphaListItem>  implements ItemCategoryRule {

    /**
     * Set through setDataListener; when it is null, updateData still replaces the list but reports
     * to nobody.
     */
    public DataUpdateListener listener;

    public DestinationExtAdapter() {
        super();

        addItemProvider(new ExtensionPresenceAdapter());
        // Taps on the row's cl view arrive as child clicks rather than item clicks, so a holder
        // must use setOnItemChildClickListener to receive them.
        addChildClickViewIds(R.id.cl);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Type 1 matches the only provider added in the constructor and the item type the
        // fragment's floating header is registered for.
        return 1;
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    public boolean isItemSelectable(int position) {
        int size = getItemCount();
        if (position > size) {
            return false;
        }
        if (hasEmptyView()) {
            return false;
        }
        if (position < 0) {
            return false;
        }

        // Selection comes from the row's selected flag, which the fragment's background load sets
        // on rows whose key equals the chosen number.
        AlphaListItem item = getItem(position);

        return item.isSelected();
    }

    public interface DataUpdateListener{
        void onDataUpdated(int position, int total);
    }

    public void setDataListener(DataUpdateListener listener){
        this.listener = listener;
    }

    public void updateData(SearchPage searchPage) {
        Logger.info("DestinationExtAdapter updateData");
        int loadPosition = searchPage.getPosition();
        // When the page is complete the current list is left untouched and only the listener hears
        // about it.
        if (searchPage.isComplete()) {
            if (listener != null) {
                listener.onDataUpdated(loadPosition, searchPage.getTotal());
            }
            return;
        }

        List<AlphaListItem> items;
        if (CollectionUtils.isNotEmpty(searchPage.getItems())) {
            items = new ArrayList<>(searchPage.getItems());//防止修改原列表
        } else {
            items = new ArrayList<>();
        }
        // Diffs against the current list using the callback the fragment installs, so only rows
        // that changed are rebound.
        setDiffNewData(items);

        if (listener != null) {
            listener.onDataUpdated(loadPosition, searchPage.getTotal());
        }

    }
}
