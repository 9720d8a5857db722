/*
 * Drives the search used when picking contacts to add: it starts with an empty list of sort models
 * and answers each query from the contacts store, reporting add-to-contacts mode with no extension
 * filter and no search-all.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.contacts.pseries.ContactsManager;
import app.login.LoginManager;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;

/**
 * 添加联系人搜索逻辑
 *
 */
class AddContactsSearch extends BaseSearchPresenter {
    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(String key) {
        // With manage permission, phone-book logins search phone-book items and other logins use
        // searchItemsByType2; without manage permission, searchItemsByType3 runs. The key is
        // passed through unchanged.
        return ContactsManager.getInstance().hasManagePermission() ? (LoginManager.getInstance().isPhoneBookEnabled() ? ContactsManager.getInstance().searchPhoneBookItems(key) : ContactsManager.getInstance().searchItemsByType2(key)) : ContactsManager.getInstance().searchItemsByType3(key);
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public boolean isAdd2Contacts() {
        return true;
    }

    @Override
    public boolean isSearchAll() {
        return false;
    }
}
