/*
 * Runs the contact search inside the conference contact picker and spreads each result over a set
 * of tabs. Typing sets searchKeyword, and doSearch sends it either to a contact search, paged when
 * ContactsManager reports its limit reached, or to an external-number search. The
 * ContactSearchAdapter presenter answers through filterComplete, which hands an all-results list
 * to tab 0 and per-type lists to the extension, mobile and phone-book tabs. Remote-search results
 * from EventBus go through the same filterComplete after filtering on a background pool. The
 * keyword is stored in the App session key on pause and restored in findView, so a recreated page
 * repeats the last search.
 */
package com.jaltalin.linkus.business.main.conference;

import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;

import app.blur.KeyboardResizer;
import app.contacts.pseries.ContactsManager;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ContactChangedEvent;
import event.ExtensionChangeEvent;
import event.RemoteSearchChangeEvent;

/**
 * Each tab is a CContactSearchResultFragment held in fragments, in the same order as pageTypes.
 * filterComplete looks tabs up by that index.
 */
public class CContactSearchFragment extends BaseSearchFragment implements FilterCompleteListener {

    /**
     * Tab codes from LoginManager, in tab order. getPageIndex maps a row type back to its index in
     * this list.
     */
    private List<Integer> pageTypes;
    private ContactSearchAdapter searchAdapter;
    private ConferenceModel conferenceModel;
    private List<BaseTabFragment> fragments;
    public CContactSearchFragment self = this;
    /**
     * Captured when the tabs are built. When false, filterComplete skips the phone-book tab.
     */
    private boolean pSeriesEnabled;
    private String searchKeyword;

    @Override
    public int getSearchBarLayoutId() {
        return R.string.call_transfer_search;
    }

    public CContactSearchFragment() {
        super(R.layout.fragment_ccontact_search_conference);
    }

    /**
     * Reads searchAdapter and conferenceModel, which findView sets before it calls super.findView.
     * Each page type is converted by searchAdapter.getItemType into the type its result fragment
     * filters on, and conferenceModel gives that fragment its member limit.
     */
    @Override
    public void bindIndicatorAndPager(MagicIndicator magicIndicator, ViewPager2 pager) {
        pSeriesEnabled = ContactsManager.getInstance().isContactsEnabled();
        pageTypes = LoginManager.getInstance().getSearchTabTitles(false);
        int size = pageTypes.size();
        this.fragments = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int pageType = pageTypes.get(i);
            int realType = searchAdapter.getItemType(pageType);
            CContactSearchResultFragment resultFragment = new CContactSearchResultFragment().bindArguments(realType, conferenceModel);
            this.fragments.add(resultFragment);
        }
        BaseFragmentStateAdapter fragmentAdapter = new BaseFragmentStateAdapter(this, this.fragments);
        // The offscreen limit equals the tab count, so every result fragment is kept alive and can
        // receive setSearchData and EventBus events while hidden.
        pager.setOffscreenPageLimit(size);
        pager.setAdapter(fragmentAdapter);
        BadgeUtils.bind(activity, magicIndicator, pageTypes, pager::setCurrentItem, pager);
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed so that a keyword of only spaces counts as empty in doSearch.
        searchKeyword = s.toString().trim();
        doSearch();
    }

    /**
     * Mode 2 requests the paged search used when ContactsManager reports its limit reached, and
     * mode 1 the plain search. retrySearch in the result fragment applies the same choice. An
     * empty keyword still runs a contact search, which lets the presenter return its default list.
     */
    private void doSearch() {
        if (TextUtils.isEmpty(searchKeyword) || !RegexUtils.isDialNumber(searchKeyword)) {
            Logger.info("会议室搜索联系人!" + searchKeyword);
            if (ContactsManager.getInstance().isLimitReached()) {
                searchAdapter.doSearchOperation(searchKeyword, 2);
            } else {
                searchAdapter.doSearchOperation(searchKeyword, 1);
            }
        } else {
            Logger.info("会议室搜索联系人 外部!" + searchKeyword);
            // Used only for a non-empty keyword that RegexUtils.isDialNumber accepts.
            searchAdapter.submitExternalSearch(searchKeyword);
        }
    }

    /**
     * Presenter callback, also reached from handleRemoteSearchChange. The result's position and
     * total are passed straight through to every tab, together with its isComplete flag. The first
     * tab always gets the show-more list built from all matches, with a fixed final flag of true.
     */
    @Override
    public void filterComplete(SearchResult result) {
        ArrayList<AlphaListItem> matchedContacts = (ArrayList<AlphaListItem>) result.getMatches();
        int selectedIndex = result.getPosition();
        int totalAmount = result.getTotal();
        boolean hasMore = result.isComplete();
        CContactSearchResultFragment entiretyHandler = (CContactSearchResultFragment) fragments.get(0);
        ArrayList<AlphaListItem> entiretyResults = searchAdapter.getShowMoreFilterResult(matchedContacts, pageTypes);
        entiretyHandler.setSearchData(searchKeyword, entiretyResults, searchAdapter, 5, selectedIndex, totalAmount, true);

        // getPageIndex finds the tab for row type 0 in pageTypes, and that tab receives only the
        // type-0 matches.
        int extensionPageIndex = searchAdapter.getPageIndex(0, pageTypes);
        CContactSearchResultFragment extensionHandler = (CContactSearchResultFragment) fragments.get(extensionPageIndex);
        extensionHandler.setSearchData(searchKeyword, filterByType(matchedContacts, 0), searchAdapter, 0, selectedIndex, totalAmount, hasMore);

        int mobilePageIndex = searchAdapter.getPageIndex(1, pageTypes);
        CContactSearchResultFragment mobileHandler = (CContactSearchResultFragment) fragments.get(mobilePageIndex);
        mobileHandler.setSearchData(searchKeyword, filterByType(matchedContacts, 1), searchAdapter, 1, selectedIndex, totalAmount, hasMore);

        // Without the phone-book feature the type-4 tab is not looked up at all.
        if (!pSeriesEnabled) return;
        int phonePageIndex = searchAdapter.getPageIndex(4, pageTypes);
        CContactSearchResultFragment phoneHandler = (CContactSearchResultFragment) fragments.get(phonePageIndex);
        phoneHandler.setSearchData(searchKeyword, filterByType(matchedContacts, 4), searchAdapter, 4, selectedIndex, totalAmount, hasMore);
    }

    /**
     * Keeps the input order and returns a new list, so the caller's list is never changed. An
     * empty input gives an empty list.
     */
    private ArrayList<AlphaListItem> filterByType(ArrayList<AlphaListItem> contacts, int targetType) {
        ArrayList<AlphaListItem> filteredResults = new ArrayList<>();
        for (AlphaListItem contact : contacts) {
            if (contact.getItemType() == targetType) {
                filteredResults.add(contact);
            }
        }
        return filteredResults;
    }

    /**
     * The presenter must exist and listen before super.findView, because bindIndicatorAndPager
     * uses it. The saved session keyword is applied last, once the search bar exists.
     */
    @Override
    public void findView(View view) {
        searchAdapter = new ContactSearchAdapter();
        searchAdapter.initData();
        searchAdapter.setOnFilterCompleteListener(this);
        if (activity instanceof CallContainerActivity) {
            KeyboardResizer.attach(activity);
        }
        // The guard avoids registering twice if the view is created again while the fragment is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            this.conferenceModel = CompatUtils.getSerializableCompat(getArguments(), "data", ConferenceModel.class);
        }
        refreshParent();
        super.findView(view);
        if (!TextUtils.isEmpty(App.getInstance().getSessionKey())) {
            setSearchVal(App.getInstance().getSessionKey());
        }
    }

    /**
     * Requires the parent to be a ConferenceContactsMainFragment. Any other parent throws a
     * ClassCastException, and a missing parent throws a NullPointerException.
     */
    public void refreshParent() {
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment();
        parentFragment.showSelectBar();
        parentFragment.hideSearch();
    }

    /**
     * Every change type refreshes the presenter's data. Only type 4, extension status per the log
     * text, also reruns the search so the visible lists change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("会议搜索页面 handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        searchAdapter.notifyData();
        if (event.getType() == 4) {
            doSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(ContactChangedEvent event) {
        Logger.info("会议搜索页面 handleMobileChange");
        searchAdapter.notifyData();
    }

    /**
     * Results are dropped when their keyword no longer matches the current one, which discards
     * answers to earlier keystrokes. They are also dropped when their selected index is not 0.
     * Filtering runs on the filter pool, and filterComplete runs in onPostExecute.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchChangeEvent event) {
        Logger.info("会议室搜索页面 handleRemoteSearchChange");
        SearchResult result = event.getResult();
        if (!Objects.equals(event.getKeyword(), searchKeyword)) return;
        if (result.getSelectedIndex() != 0) return;
        new BackgroundTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... voids) {
                return searchAdapter.filterContactRemote(result, searchKeyword);
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                super.onPostExecute(result);
                filterComplete(result);
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool());
    }

    /**
     * Clears the saved keyword so a later, new page starts empty. onPause runs before onDestroy,
     * so this clear comes after the save there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().setSessionKey("");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().setSessionKey(searchKeyword);
    }
}
