/*
 * Supplies search data from a list the caller hands in instead of from a database: initData starts
 * with an empty list, setData replaces it, and contact and extension filtering are both switched
 * off.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search filter over a given list of items
 */
class DestinationContactSearcher extends BaseSearchPresenter {

    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyword) {
        return null;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }

    public void setData(List<AlphaListItem> list) {
        // The cast needs an ArrayList; any other List implementation throws ClassCastException
        // here.
        allSortModels = (ArrayList<AlphaListItem>) list;
    }
}
