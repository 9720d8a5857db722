/*
 * Runs the directory search screen, with one result page per search tab type. Each change of the
 * search text runs a ContactSearchProvider search, and the provider reports back through
 * filterComplete. filterComplete splits the matches by item type and pushes each list to the page
 * for that type; page 0 gets a combined "show more" list. Remote results arrive as
 * RemoteSearchChangeEvent. They are filtered on the filter thread pool and then sent through the
 * same filterComplete path. The activity registers with EventBus in findView and unregisters in
 * onDestroy.
 */
package com.jaltalin.linkus.business.main.directory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.contacts.pseries.ContactsManager;
import app.holder.IntHolder;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;

import com.jaltalin.linkus.libs.base.BaseSearchActivity;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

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

/**
 * 通讯录搜索页面
 *
 */
public class AllContactSearchActivity extends BaseSearchActivity implements FilterCompleteListener {

    /**
     * Indexed like tabTypes. filterComplete treats index 0 as the combined "show more" page.
     */
    private List<BaseTabFragment> resultFragments;
    private List<Integer> tabTypes;
    private String keyword;
    private ContactSearchProvider searchHelper;


    private void doSearch() {

        // Holds isLimitReached(): when true the search runs in mode 2, split into steps, otherwise
        // in mode 1, all at once.
        boolean supportContacts = ContactsManager.getInstance().isLimitReached();
        if (supportContacts) {
            //分次
            searchHelper.doSearchOperation(keyword, 2);
        } else {
            //一次性
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AllContactSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindIndicatorAndPager(MagicIndicator magicIndicator, ViewPager2 viewPager) {
        // Pages are created in tabTypes order, each with the search type that the provider maps
        // from its tab id.
        tabTypes = LoginManager.getInstance().getSearchTabTitles(true);
        int tabCount = tabTypes.size();

        resultFragments = new ArrayList<>();
        for (int i = 0; i < tabCount; i++) {
            int type = tabTypes.get(i);
            int searchType = searchHelper.getItemType(type);
            resultFragments.add(new ContactSearchResultFragment(searchType));
        }

        BaseFragmentStateAdapter indicatorAdapter = new BaseFragmentStateAdapter((FragmentActivity) activity, resultFragments);
        // Every page is kept alive, because filterComplete writes to each page's adapter, not just
        // the visible one. ViewPager2 rejects a limit of 0, so an empty tab list would make this
        // call throw.
        viewPager.setOffscreenPageLimit(tabCount);

        viewPager.setAdapter(indicatorAdapter);

        BadgeUtils.setupSearchIndicator(activity, magicIndicator, tabTypes, position -> {
            viewPager.setCurrentItem(position);
        }, viewPager);


    }


    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace is trimmed, and every text change starts a new search.
        keyword = s.toString().trim();
        doSearch();
    }


    /**
     * Moves the pager and tells the indicator directly, so both show the same tab.
     */
    public void selectTab(int position) {
        getViewPager().setCurrentItem(position);
        getMagicIndicator().onPageSelected(position);
    }

    @Override
    public void filterComplete(SearchResult filterResult) {

        // The provider's match list is cast to ArrayList. Each per-type list below is taken from
        // this one result.
        ArrayList<AlphaListItem> result = (ArrayList<AlphaListItem>) filterResult.getMatches();
        int from = filterResult.getPosition();
        int total = filterResult.getTotal();
        boolean hasNextPage = filterResult.isComplete();
        Logger.debug("过滤后的数据大小为:" + result.size());

        // Page 0 always gets the combined list, shown with type 5 and true as its last argument,
        // whatever the real page state is.
        ContactSearchResultFragment showMoreFragment = (ContactSearchResultFragment) resultFragments.get(0);
        ArrayList<AlphaListItem> showMoreResult = searchHelper.getShowMoreFilterResult(result, tabTypes);
        showMoreFragment.showFilterResult(keyword, showMoreResult, searchHelper, from, total, 5, true);

        // This step repeats for each item type: getFilterResultByType takes the matching items,
        // and getPageIndex finds their page. An index of -1 means that tab is not shown, so the
        // list is dropped.
        ArrayList<AlphaListItem> extensionList = searchHelper.getFilterResultByType(result, 0);
        int indexOfExt = searchHelper.getPageIndex(0, tabTypes);
        if (indexOfExt > -1) {
            ContactSearchResultFragment extensionFragment = (ContactSearchResultFragment) resultFragments.get(indexOfExt);
            // The type passed here replaces the page's searchType, so it decides how that page
            // picks its empty, paged or error view.
            extensionFragment.showFilterResult(keyword, extensionList, searchHelper, from, total, 0, hasNextPage);
        }

        ArrayList<AlphaListItem> orgList = searchHelper.getFilterResultByType(result, 11);
        int indexOfOrg = searchHelper.getPageIndex(11, tabTypes);
        if (indexOfOrg > -1) {
            ContactSearchResultFragment orgFragment = (ContactSearchResultFragment) resultFragments.get(indexOfOrg);
            orgFragment.showFilterResult(keyword, orgList, searchHelper, from, total, 11, hasNextPage);
        }

        ArrayList<AlphaListItem> favoriteList = searchHelper.getFilterResultByType(result, 1);
        int indexOfFv = searchHelper.getPageIndex(1, tabTypes);
        if (indexOfFv > -1) {
            ContactSearchResultFragment favoriteFragment = (ContactSearchResultFragment) resultFragments.get(indexOfFv);
            favoriteFragment.showFilterResult(keyword, favoriteList, searchHelper, from, total, 1, hasNextPage);
        }

        ArrayList<AlphaListItem> chatList = searchHelper.getFilterResultByType(result, 4);
        int indexOfChat = searchHelper.getPageIndex(4, tabTypes);
        if (indexOfChat > -1) {
            ContactSearchResultFragment chatFragment = (ContactSearchResultFragment) resultFragments.get(indexOfChat);
            chatFragment.showFilterResult(keyword, chatList, searchHelper, from, total, 4, hasNextPage);
        }

        ArrayList<AlphaListItem> imChatList = searchHelper.getFilterResultByType(result, 9);
        int indexOfImChat = searchHelper.getPageIndex(9, tabTypes);
        if (indexOfImChat > -1) {
            ContactSearchResultFragment chatFragment = (ContactSearchResultFragment) resultFragments.get(indexOfImChat);
            chatFragment.showFilterResult(keyword, imChatList, searchHelper, from, total, 9, hasNextPage);
        }


        ArrayList<AlphaListItem> contactsList = searchHelper.getFilterResultByType(result, 10);
        int indexOfContacts = searchHelper.getPageIndex(10, tabTypes);
        if (indexOfContacts > -1) {
            ContactSearchResultFragment chatFragment = (ContactSearchResultFragment) resultFragments.get(indexOfContacts);
            chatFragment.showFilterResult(keyword, contactsList, searchHelper, from, total, 10, hasNextPage);
        }


        ArrayList<AlphaListItem> searchResult = searchHelper.getFilterResultByType(result, 17);
        int indexOfSearchResult = searchHelper.getPageIndex(17, tabTypes);
        if (indexOfSearchResult > -1) {
            ContactSearchResultFragment chatFragment = (ContactSearchResultFragment) resultFragments.get(indexOfSearchResult);
            chatFragment.showFilterResult(keyword, searchResult, searchHelper, from, total, 17, hasNextPage);
        }


        ArrayList<AlphaListItem> conferenceList = searchHelper.getFilterResultByType(result, 6);
        int indexOfConference = searchHelper.getPageIndex(6, tabTypes);
        if (indexOfConference > -1) {
            ContactSearchResultFragment conferenceFragment = (ContactSearchResultFragment) resultFragments.get(indexOfConference);
            conferenceFragment.showFilterResult(keyword, conferenceList, searchHelper, from, total, 6, hasNextPage);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated screen (after a rotation) starts afresh: findView builds its pages again, and
        // they hold listeners, which can't be saved.
        super.onCreate(null);
    }

    @Override
    public void findView() {

        // Created first because bindIndicatorAndPager reads it, so it must exist before that
        // method runs.
        searchHelper = new ContactSearchProvider();
        super.findView();

        // The listener is set before initData, so every later completion reaches filterComplete.
        searchHelper.setOnFilterCompleteListener(this);

        searchHelper.initData();

        // The guard stops a second findView call from registering twice, which EventBus would
        // reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    /**
     * 分机变化 （1：详情 2：头像 3：分机组 4：状态 5：收藏）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent notification) {
        Logger.info("普通联系人搜索页面 handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", notification.getType());
        // Provider data is refreshed on every extension change, but the search is only re-run for
        // type 4.
        searchHelper.notifyData();

        if (notification.getType() == 4) {
            doSearch();
        }


    }

    /**
     * 手机联系人变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(ContactChangedEvent notification) {
        Logger.info("普通联系人搜索页面 handleMobileChange");
        searchHelper.notifyData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(IntHolder event) {
        Logger.info("handlePbxPermissionEvent AllContactSearchActivity");
        // A value of 4 is ignored, as in AllContactFragment. Any other value reloads the
        // provider's data.
        if (event.getValue() == 4) {
            return;
        }
        searchHelper.initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchChangeEvent event) {
        Logger.info("普通联系人搜索页面 handleRemoteSearchChange");

        SearchResult result = event.getResult();
        String searchKey = event.getKeyword();

        // Remote results for an older keyword are dropped. Objects.equals also copes with either
        // value being null.
        if (Objects.equals(searchKey, keyword)) {
            new BackgroundTask<Void, Void, SearchResult>() {
                @Override
                protected SearchResult doInBackground(Void... params) {
                    // Selected index 0 goes to the contact filter, which also gets the keyword.
                    // Any other index goes to the message filter.
                    if (result.getSelectedIndex() == 0) {
                        return searchHelper.filterContactRemote(result, keyword);
                    } else {
                        return searchHelper.filterMessageRemote(result);
                    }
                }

                @Override
                protected void onPostExecute(SearchResult filterResult) {
                    super.onPostExecute(filterResult);
                    // Remote results end up in filterComplete, just like local ones.
                    filterComplete(filterResult);
                }
            }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in findView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
