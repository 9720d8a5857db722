package com.jaltalin.linkus.im.business.team.memberinfo;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches only the in-memory list passed to setData. There is no database lookup, no contact or
 * extension filtering, and no delay.
 */
public class TeamMemberSearchPresent extends BaseSearchPresenter {
    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyword) {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    // Rows carry the member's number, which searches match beside the name (AlphaListItem.getExtra);
    // with company filtering on, every row whose number misses would still be listed.
    @Override
    public boolean isFilterCompany() {
        return false;
    }

    @Override
    public boolean isDelaySearch() {
        return false;
    }

    public void setData(List<AlphaListItem> data) {
        // Keeps its own copy, so later changes to the caller's list are not seen. Null or empty
        // input leaves it cleared.
        allSortModels.clear();
        if (CollectionUtils.isNotEmpty(data)) {
            allSortModels = new ArrayList<>(data);
        }
    }
}
