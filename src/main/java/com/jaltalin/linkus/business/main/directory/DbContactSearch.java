/*
 * Search variant whose data comes from ContactsManager.searchAllItems for the filter text, with
 * email/company matching and company filtering both turned off.
 */
package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.contacts.pseries.ContactsManager;

public class DbContactSearch extends BaseSearchPresenter {

    @Override
    public boolean isHaveEmailOrCompany() {
        return false;
    }

    @Override
    public boolean isFilterCompany() {
        return false;
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(String contactFilter) {
        return ContactsManager.getInstance().searchAllItems(contactFilter);
    }

}
