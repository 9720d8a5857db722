/*
 * Searches a combined contact list for the conference screen. Every candidate is kept in the
 * inherited allSortModels as four back-to-back segments whose sizes are localCount,
 * extensionCount, mobileCount and contactsCount, in that order. initData builds the local and
 * mobile segments, and submitExternalSearch queues searchExternal on the filter thread pool, which
 * adds a typed-number entry and then calls doSearchOperation. The filter refills the extension and
 * contacts segments for the keyword before matching the first sum items by pinyin, and remote
 * contact pages come back through filterContactRemote, which appends them and extends the saved
 * lastFilterList. Every segment insert or clear depends on the counts in front of it being
 * current.
 */
package com.jaltalin.linkus.business.main.conference;

import android.text.TextUtils;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.business.main.directory.ContactSearchHelper;
import com.jaltalin.linkus.business.main.directory.SearchRequest;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.filter.Filter;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;

import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionManager;
import app.login.MobileContactCache;
import app.selection.SelectedManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import org.greenrobot.eventbus.EventBus;

import event.RemoteSearchChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class ContactSearchAdapter extends BaseSearchPresenter {
    /**
     * Size of the front segment: the selected external contacts plus, when present, externalEntry.
     */
    private int localCount = 0;
    /**
     * Synthetic item built from the typed keyword; it is kept across initData so the front segment
     * can be rebuilt with it.
     */
    private AlphaListItem externalEntry;

    /**
     * Linear scan over all segments that returns true only when no item's number equals the given
     * string exactly, so a keyword that is already some contact's number gets no synthetic entry.
     */
    private boolean isNumberMissing(String number) {
        for (AlphaListItem model : allSortModels) {
            if (model.getNumber().equals(number)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the filter thread pool. Removing the previous synthetic entry first keeps at most
     * one in the list, and the decrement keeps localCount matching the front segment before any
     * other segment offset is computed.
     */
    private Void searchExternal(String keyWord) throws Exception {
        try {
            if (externalEntry != null) {
                allSortModels.remove(externalEntry);
                externalEntry = null;
                localCount--;
            }

            // Example: with two selected external contacts and keyword 1234 matching no number,
            // the front segment is cleared and refilled as those two plus a new entry, so
            // localCount becomes 3.
            if (isNumberMissing(keyWord)) {
                if (localCount > 0) allSortModels.subList(0, localCount).clear();
                List<AlphaListItem> temp = SelectedManager.getInstance().getExternalContacts();
                ExternalModel external = new ExternalModel(keyWord);
                external.setName(keyWord);
                external.setNumber(keyWord);
                external.initSortLetters();
                AlphaListItem sortModel = new AlphaListItem();
                sortModel.setType(3);
                sortModel.setName(external.getName());
                sortModel.setNumber(external.getNumber());
                sortModel.setPinyinModel(external.getPinyinModel());
                sortModel.setSortLetters(external.getSortLetters());
                sortModel.setModel(external);
                temp.add(sortModel);
                externalEntry = sortModel;

                // Inserting at index 0 keeps the front segment ahead of the extension, mobile and
                // contacts segments, whose offsets start at localCount.
                allSortModels.addAll(0, temp);
                localCount = temp.size();
            } else {
                // A keyword that matches an existing number gets no synthetic entry, and
                // localCount is reset to the number of selected external contacts.
                localCount = SelectedManager.getInstance().getExternalContacts().size();
            }

            // The position argument becomes the request type, which performFiltering decrements.
            // So 2 yields type 1, which marks the result incomplete and lets updateContacts start
            // a remote page load.
            if (ContactsManager.getInstance().isLimitReached()) {
                doSearchOperation(keyWord, 2);
            } else {
                doSearchOperation(keyWord, 1);
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "doExternalSearchOperation");
        } finally {
            // Called whether or not the search threw, pairing with the submitFilterTask in
            // submitExternalSearch.
            ThreadPoolManager.getInstance().removeFirstFilterTask();            
        }

        return null;
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyWord) {
        return ContactsManager.getInstance().searchItemsByType2(keyWord);
    }

    /**
     * Filter returned by getFilter: performFiltering rebuilds segments and matches, and
     * publishResults hands the list to the listener as a SearchResult.
     */
    class ContactSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(Object constraint) {
            Logger.logInfo("CContactSearchAdapter performFiltering");

            SearchRequest request = (SearchRequest) constraint;
            String keyword = request.getKeyword();
            Logger.logInfo("CContactSearchAdapter performFiltering constraint:%s", keyword);

            String filterPinyin = keyword.toUpperCase(Locale.getDefault());
            FilterResults filterResults = new FilterResults();
            ArrayList<AlphaListItem> filterDateList = new ArrayList<>();

            int type = request.getType();
            // The request's type is decremented in place, so updateContacts sees the lowered
            // value; for example 2 becomes 1 and 1 becomes 0.
            type--;
            request.setType(type);

            try {
                // Extensions are refreshed before contacts because the contacts segment offset
                // includes extensionCount.
                updateExtensions(request);

                if (isFilterContacts()) {
                    updateContacts(request);
                }

                // An empty keyword matches nothing here: filterDateList stays empty and
                // setUpdateData(false) is called.
                if (TextUtils.isEmpty(filterPinyin)) {
                    setUpdateData(false);
                } else {
                    // Only the segment total is scanned, and searchWithPinyin adds each matching
                    // item to filterDateList.
                    int sum = localCount + extensionCount + mobileCount + contactsCount;
                    for (int i = 0; i < sum; ++i) {
                        AlphaListItem model = allSortModels.get(i);
                        ContactSearchHelper.getInstance()
                                .searchWithPinyin(filterDateList, filterPinyin, model, false, false);
                    }

                    ContactSearchHelper.getInstance().markGroupBoundaries(filterDateList);
                }

                // Saved so filterContactRemote can append remote matches to this local result.
                lastFilterList = new ArrayList<>(filterDateList);
                filterResults.count = filterDateList.size();
                filterResults.values = filterDateList;
                filterResults.total = 0;
                filterResults.position = type;
                // The result is complete unless the lowered type is 1, the case where a remote
                // page may still arrive.
                filterResults.complete = type != 1;
            } catch (Exception e) {
                e.printStackTrace();
                filterResults.count = 0;
                filterResults.values = new ArrayList<AlphaListItem>();
                filterResults.position = type;
                filterResults.complete = type != 1;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            ArrayList<AlphaListItem> filterDateList = (ArrayList<AlphaListItem>) results.values;

            if (listener != null) {
                SearchResult searchResult = new SearchResult(filterDateList, results.position, results.total, results.complete);
                listener.filterComplete(searchResult);
            }
        }
    }

    /**
     * Runs on its own thread, started from updateContacts. It requests the page for the request's
     * keyword, then posts the result as a RemoteSearchChangeEvent.
     */
    private void loadContactsPage(SearchRequest request) {
        SearchResult searchResult = ContactsManager.getInstance()
                .loadFilteredPage(new SearchRequest(0, request.getPage(), request.getKeyword()), false, false);
        // Locking on the adapter guards currPage. The page advances only if this page came back
        // empty and incomplete, and no newer search has reset currPage or changed the keyword in
        // the meantime.
        synchronized (this) {
            if (searchResult.getTotal() == 0 && !searchResult.isComplete() && currPage == request.getPage() && TextUtils.equals(keyword, request.getKeyword())) {
                currPage++;
            }
        }

        EventBus.getDefault().post(new RemoteSearchChangeEvent(searchResult, request.getKeyword()));
    }

    /**
     * Replaces the contacts segment, which sits after the local, extension and mobile items. When
     * contacts are disabled it returns early and leaves any previous segment in place.
     */
    private void updateContacts(SearchRequest request) {
        if (!ContactsManager.getInstance().isContactsEnabled()) {
            return;
        }

        String keyWord = request.getKeyword();
        if (contactsCount > 0)
            allSortModels.subList(localCount + extensionCount + mobileCount, localCount + extensionCount + mobileCount + contactsCount).clear();
        contactsCount = 0;

        List<AlphaListItem> temp = null;
        if (!TextUtils.isEmpty(keyWord)) {
            // Type 1 here means the caller passed 2. The remote page load starts only when the
            // contacts limit is reached, and the local search below still runs.
            if (request.getType() == 1) {
                if (ContactsManager.getInstance().isLimitReached()) {
                    new Thread(() -> loadContactsPage(request)).start();
                }
            }

            temp = ContactsManager.getInstance().searchAllItems(keyWord);
        }
        // A null result from an empty keyword leaves contactsCount at 0.
        if (CollectionUtils.isNotEmpty(temp)) {
            contactsCount = temp.size();
            if (contactsCount > 0)
                allSortModels.addAll(localCount + extensionCount + mobileCount, temp);
        }

        Logger.logInfo("updateContacts count=%d", contactsCount);
    }

    /**
     * Replaces the extension segment starting at localCount; an empty keyword leaves it empty.
     */
    private void updateExtensions(SearchRequest request) {
        if (extensionCount > 0) allSortModels.subList(localCount, localCount + extensionCount).clear();
        extensionCount = 0;

        String keyword = request.getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            List<AlphaListItem> partFilterList = ExtensionManager.getInstance()
                    .searchContactsWithEmail(keyword, false, false);
            extensionCount = partFilterList.size();
            if (extensionCount > 0)
                allSortModels.addAll(localCount, partFilterList);
        }
    }

    /**
     * Each new search restarts paging at page 1 and records the keyword that loadContactsPage
     * checks. An empty keyword always uses type 1, which the filter lowers to 0, giving a complete
     * result.
     */
    @Override
    public void doSearchOperation(String keyword, int position) {
        currPage = 1;
        this.keyword = keyword;

        if (TextUtils.isEmpty(keyword)) {
            queryWithHandler(new SearchRequest(1, currPage, keyword));
        } else {
            queryWithHandler(new SearchRequest(position, currPage, keyword));
        }
    }

    @Override
    public SearchResult filterContactRemote(SearchResult searchResult, String keyWord) {
        ArrayList<AlphaListItem> filterDateList = new ArrayList<>();

        try {
            List<AlphaListItem> netdisks = searchResult.getMatches();
            if (CollectionUtils.isNotEmpty(netdisks)) {
                contactsCount += netdisks.size();
                allSortModels.addAll(netdisks);

                for (int i = 0, size = netdisks.size(); i < size; i++) {
                    AlphaListItem model = netdisks.get(i);
                    ContactSearchHelper.getInstance()
                            .searchWithPinyin(filterDateList, keyWord, model, false, true);
                }

                // The reorderMatches output is appended after the local matches held in
                // lastFilterList.
                List<AlphaListItem> unionList = ContactSearchHelper.getInstance()
                        .reorderMatches(filterDateList);
                lastFilterList.addAll(unionList);
            }
        } catch (Exception e) {
            Logger.logError(e, "CContactsSearch filterRemote");
        } finally {
            // Returning from finally hands back the combined list, with group boundaries and
            // position 0, even if matching threw.
            ArrayList<AlphaListItem> results = new ArrayList<>(lastFilterList);
            ContactSearchHelper.getInstance().markGroupBoundaries(results);
            searchResult.setPosition(0);
            searchResult.setMatches(results);
            return searchResult;
        }
    }

    /**
     * Queues searchExternal on the filter pool rather than running it on the caller's thread.
     */
    void submitExternalSearch(String number) {
        FutureTask<Void> task = new FutureTask(() -> searchExternal(number));
        ThreadPoolManager.getInstance().submitFilterTask(task);
    }

    @Override
    public Filter getFilter() {
        return new ContactSearchFilter();
    }

    /**
     * Public and non-final so a subclass can skip the mobile segment; here it always loads it.
     */
    public boolean shouldLoadMobileContacts() {
        return true;
    }

    @Override
    public void initData() {
        extensionCount = 0;
        mobileCount = 0;
        contactsCount = 0;
        allSortModels = new ArrayList<>();
        if (shouldLoadMobileContacts()) {
            List<MobileContactModel> mobileContacts = MobileContactCache.getInstance().getContacts();
            if (CollectionUtils.isNotEmpty(mobileContacts)) {
                // One item per non-empty number: a mobile contact with three numbers, one of them
                // empty, adds two items and raises mobileCount by 2.
                for (MobileContactModel mobile : mobileContacts) {
                    Map<Integer, String> numberArray = mobile.getNumberArray();
                    if (CollectionUtils.isNotEmpty(numberArray)) {
                        for (Map.Entry<Integer, String> entry : numberArray.entrySet()) {
                            String value = entry.getValue();
                            int type = entry.getKey();
                            if (!TextUtils.isEmpty(value)) {
                                AlphaListItem sortModel = new AlphaListItem();
                                sortModel.setName(mobile.getName());
                                sortModel.setPinyinModel(mobile.getPinyinModel());
                                sortModel.setSortLetters(mobile.getSortLetters());
                                sortModel.setNumber(value);
                                sortModel.setNumberType(type);
                                sortModel.setType(1);
                                sortModel.setModel(mobile);
                                allSortModels.add(sortModel);
                                mobileCount++;
                            }
                        }
                    }
                }
            }
        }

        List<AlphaListItem> temps = SelectedManager.getInstance().getExternalContacts();
        if (CollectionUtils.isNotEmpty(temps)) {
            allSortModels.addAll(0, temps);
            localCount = temps.size();
        } else {
            localCount = 0;
        }

        // A synthetic entry from an earlier searchExternal is put back after the external contacts
        // and counted in localCount.
        if (externalEntry != null) {
            allSortModels.add(localCount, externalEntry);
            localCount += 1;
        }
    }
}
