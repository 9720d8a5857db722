/*
 * Turns the cached mobile contacts into the flat row list that the shared search presenter shows.
 * Each contact gives one AlphaListItem per phone number that isn't empty, and every row keeps the
 * contact's name, pinyin and sort letters. Database search gives no rows here, and all three
 * filter flags are off.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.text.TextUtils;

import app.login.MobileContactCache;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MobileContactDirectory extends BaseSearchPresenter {

    @Override
    public void initData() {
        // The list is made new on each call, so calling initData again rebuilds the rows instead
        // of adding the same ones twice.
        allSortModels = new ArrayList<AlphaListItem>();
        List<MobileContactModel> contacts = MobileContactCache.getInstance().getContacts();

        if (CollectionUtils.isNotEmpty(contacts)) {
            for (MobileContactModel contact : contacts) {

                // The key is the number type and the value is the number itself; both go onto the
                // row.
                Map<Integer, String> numberMap = contact.getNumberArray();
                if (CollectionUtils.isNotEmpty(numberMap)) {
                    for (Map.Entry<Integer, String> nums : numberMap.entrySet()) {
                        String number = nums.getValue();
                        int type = nums.getKey();

                        // Blank numbers are skipped, so a contact whose numbers are all empty
                        // gives no row at all.
                        if (TextUtils.isEmpty(number)) {
                            continue;
                        }
                        // A contact with two numbers gives two rows with the same name and sort
                        // letters, so both sit under the same letter.
                        AlphaListItem item = new AlphaListItem();
                        item.setName(contact.getName());
                        item.setPinyinModel(contact.getPinyinModel());
                        item.setSortLetters(contact.getSortLetters());
                        item.setNumber(number);
                        item.setType(type);
                        item.setContact(contact);

                        allSortModels.add(item);
                    }
                }
            }
        }
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyword) {
        return null;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isFilterCompany() {
        return false;
    }
}
