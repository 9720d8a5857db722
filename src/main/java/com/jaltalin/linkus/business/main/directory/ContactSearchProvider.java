/*
 * Adapts the directory search hooks of BaseSearchPresenter for contact search. It always searches
 * everything, and it takes its two filter flags from FeatureManager switches. Contact lookups go
 * to ContactsManager. Chat lookups come from the NIM Lucene service, and each returned message
 * index record is wrapped in an AlphaListItem tagged type 10.
 */
package com.jaltalin.linkus.business.main.directory;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.contacts.pseries.ContactsManager;
import app.holder.FeatureManager;
import log.Logger;

public class ContactSearchProvider extends BaseSearchPresenter {

    @Override
    public boolean isSearchAll() {
        return true;
    }

    @Override
    public boolean isFilterContacts() {
        // The flag is read again from FeatureManager on every call and is not cached.
        return FeatureManager.getInstance().isEnabled(5);
    }

    @Override
    public boolean isFilterExtension() {
        return FeatureManager.getInstance().isEnabled(4);
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(final String keyword) {
        return ContactsManager.getInstance().searchItemsByType2(keyword);
    }

    @Override
    public List<AlphaListItem> searchAllImContent(String keyword) {
        // The search spans all sessions. The second argument, -1, is passed through unchanged to
        // the service.
        List<MsgIndexRecord> queryResBeans = NIMClient.getService(LuceneService.class).searchAllSessionBlock(keyword, -1);
        List<AlphaListItem> result = new ArrayList<>();
        int size = queryResBeans.size();
        for (int i = 0; i < size; i++) {
            MsgIndexRecord item = queryResBeans.get(i);
            AlphaListItem alphaListItem = new AlphaListItem();
            // The first and last flags mark the ends of the block. With three records, index 0 is
            // first and index 2 is last; a single record is both first and last.
            alphaListItem.setFirst(i == 0);
            alphaListItem.setLast(i == size - 1);
            alphaListItem.setRecord(item);
            alphaListItem.setType(10);
            result.add(alphaListItem);
        }
        // The raw records are logged after conversion, so the log shows what the service returned,
        // not the wrapped items.
        Logger.logFormat("searchAllChat:%s", queryResBeans.toString());
        return result;
    }
}
