/*
 * Searches contacts as the user types and spreads the results over one tab for each type in
 * LoginManager's search tab list. DbContactSearch runs each query and calls back filterComplete.
 * That method filters the matches by item type and pushes them into the matching result fragment,
 * while the first tab gets the combined show-more list. EventBus events refresh the search data or
 * deliver remote results, which are filtered on the filter thread pool before reaching
 * filterComplete. Registration happens in findView and ends in onDestroy.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.BaseBundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.conference.CContactSearchResultFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.DbContactSearch;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.contacts.pseries.ContactsManager;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ContactChangedEvent;
import event.ExtensionChangeEvent;
import event.RemoteSearchChangeEvent;

public class P2PContactSearchFragment extends BaseSearchFragment implements FilterCompleteListener {

    /**
     * Read from the "type" argument and handed to every result tab.
     */
    private int callType;

    /**
     * Captured when the tabs are built; when false, filterComplete fills no mobile tab.
     */
    private boolean showExtraTab;
    private List<Integer> tabTypes;
    private List<BaseTabFragment> tabFragments;
    private DbContactSearch contactSearcher;
    private String keyword;

    public P2PContactSearchFragment() {
        super(R.layout.fragment_ccontact_search_p2p);
    }

    private void doSearch() {
        // The second argument is 2 once the contacts limit is reached and 1 otherwise.
        if (ContactsManager.getInstance().isLimitReached()) {
            contactSearcher.doSearchOperation(keyword, 2);
        } else {
            contactSearcher.doSearchOperation(keyword, 1);
        }
    }

    /**
     * Keeps the items in order, and an empty list gives an empty list; for example, items of types
     * 0, 1, 0, 4 filtered by type 0 give the first and third items.
     */
    private ArrayList<AlphaListItem> filterByType(ArrayList<AlphaListItem> items, int type) {
        ArrayList<AlphaListItem> result = new ArrayList<>();
        for (AlphaListItem item : items) {
            if (item.getType() == type) result.add(item);
        }
        return result;
    }

    @Override
    public int getSearchBarLayoutId() {
        return R.string.public_search;
    }

    @Override
    public void bindIndicatorAndPager(MagicIndicator mi, ViewPager2 viewPager2) {
        showExtraTab = ContactsManager.getInstance().isContactsEnabled();
        tabTypes = LoginManager.getInstance().getSearchTabTitles(false);
        int size = tabTypes.size();
        tabFragments = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // One CContactSearchResultFragment per tab, whose search type contactSearcher maps
            // from the tab type.
            int itemType = contactSearcher.getItemType(tabTypes.get(i));
            tabFragments.add(new CContactSearchResultFragment().withSearchType(itemType, callType));
        }
        BaseFragmentStateAdapter stateAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        // The offscreen limit equals the tab count, so every result page stays within it as the
        // user swipes.
        viewPager2.setOffscreenPageLimit(size);
        viewPager2.setAdapter(stateAdapter);
        BadgeUtils.initIndicator(activity, mi, tabTypes, viewPager2::setCurrentItem, viewPager2);
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change reruns the search with the full current text.
        keyword = s.toString();
        doSearch();
    }

    @Override
    public void filterComplete(SearchResult result) {
        // getMatches is cast to ArrayList because filterByType and setSearchData take one.
        ArrayList<AlphaListItem> matches = (ArrayList<AlphaListItem>) result.getMatches();
        int selectedIndex = result.getPosition();
        int total = result.getTotal();
        boolean isComplete = result.isComplete();

        // The first tab collects the "show more" results of all types
        CContactSearchResultFragment moreFragment = (CContactSearchResultFragment) tabFragments.get(0);
        ArrayList<AlphaListItem> moreItems = contactSearcher.getShowMoreFilterResult(matches, tabTypes);
        // This tab always gets true as its completion flag, while the typed tabs get
        // result.isComplete().
        moreFragment.setSearchData(keyword, moreItems, contactSearcher, 5, selectedIndex, total, true);

        int favoriteIndex = contactSearcher.getPageIndex(0, tabTypes);
        CContactSearchResultFragment favoriteFragment = (CContactSearchResultFragment) tabFragments.get(favoriteIndex);
        // For example, matches of types 0, 1, 0, 4 send two items to favorites and one to company,
        // and send one to mobile only when showExtraTab is true.
        ArrayList<AlphaListItem> favoriteItems = filterByType(matches, 0);
        favoriteFragment.setSearchData(keyword, favoriteItems, contactSearcher, 0, selectedIndex, total, isComplete);

        int companyIndex = contactSearcher.getPageIndex(1, tabTypes);
        CContactSearchResultFragment companyFragment = (CContactSearchResultFragment) tabFragments.get(companyIndex);
        ArrayList<AlphaListItem> companyItems = filterByType(matches, 1);
        companyFragment.setSearchData(keyword, companyItems, contactSearcher, 1, selectedIndex, total, isComplete);

        // With the extra tab off, mobile matches are dropped.
        if (!showExtraTab) return;

        int mobileIndex = contactSearcher.getPageIndex(4, tabTypes);
        CContactSearchResultFragment mobileFragment = (CContactSearchResultFragment) tabFragments.get(mobileIndex);
        ArrayList<AlphaListItem> mobileItems = filterByType(matches, 4);
        mobileFragment.setSearchData(keyword, mobileItems, contactSearcher, 4, selectedIndex, total, isComplete);
    }

    @Override
    public void findView(View view) {
        // contactSearcher and callType are assigned before super.findView; bindIndicatorAndPager
        // dereferences the searcher and passes callType to each tab.
        contactSearcher = new DbContactSearch();
        contactSearcher.setOnFilterCompleteListener(this);
        contactSearcher.initData();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            callType = bundle.getInt("type", 0);
        }

        super.findView(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleExtensionChange");
        contactSearcher.notifyData();
        int enableStatus = event.getStatus();
        // The data is always reloaded, but the search reruns only for status 4.
        if (enableStatus == 4) {
            doSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(ContactChangedEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleMobileChange");
        contactSearcher.notifyData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchChangeEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleRemoteSearchChange");
        SearchResult result = event.getResult();
        // Results for an older keyword, or with a non-zero selected index, are ignored.
        if (Objects.equals(event.getKeyword(), keyword) && result.getSelectedIndex() == 0) {
            new BackgroundTask<Void, Void, SearchResult>() {
                @Override
                protected SearchResult doInBackground(Void... voids) {
                    // Runs on the filter pool, and onPostExecute passes the filtered result to
                    // filterComplete.
                    return contactSearcher.filterContactRemote(result, keyword);
                }

                @Override
                protected void onPostExecute(SearchResult searchResult) {
                    super.onPostExecute(searchResult);
                    filterComplete(searchResult);
                }
            }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool(), new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.info("p2p搜索页签:hidden = " + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reinitialises the search bar each time the fragment is shown again.
            initSearchBar();
        }
    }
}
