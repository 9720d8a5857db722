/*
 * Searches transfer targets and spreads the matches across one result page per message tab id.
 * Typed text goes to SearchController.doSearchOperation, and the results come back in
 * filterComplete, which splits them by item type into the pages. The current keyword is kept in
 * the App session key across onPause, restored in findView and cleared in onDestroy.
 * Extension-change events from EventBus refresh the controller's data and, for status changes, run
 * the search again. The fragment must sit inside MessageTransferMainFragment, whose search bar it
 * hides.
 */
package com.jaltalin.linkus.message.transfer;

import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import search.OnItemSelectListener;
import search.SearchController;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import app.login.LoginManager;
import app.login.ConversationManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

public class MessageTransferSearchFragment extends BaseSearchFragment implements FilterCompleteListener {
    private SearchController searchController;
    private String keyword;
    private List<BaseTabFragment> resultFragments;
    private List<Integer> typeIds;
    private final OnItemSelectListener listener;

    public MessageTransferSearchFragment(OnItemSelectListener listener) {
        super(R.layout.fragment_message_transfer_search);
        this.listener = listener;
    }


    @Override
    public void findView(View view) {
        searchController = new SearchController();
        searchController.initData();
        searchController.setOnFilterCompleteListener(this);
        // The check avoids registering twice when the view is created again for the same instance.
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The cast requires the parent to be MessageTransferMainFragment, so this fragment cannot
        // be used under any other parent.
        hideParentSearchBar();
        super.findView(view);
        // Brings back the keyword that onPause saved, so returning to this page shows the earlier
        // search again.
        if (!TextUtils.isEmpty(App.getInstance().getSessionKey())) {
            setSearchVal(App.getInstance().getSessionKey());
        }

        // typeIds is read after super.findView and must already be filled by bindIndicatorAndPager
        // by then, or this line fails. A single tab needs no indicator.
        if (typeIds.size() == 1) {
            View indicator = view.findViewById(R.id.ll_indicator);
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSearchBarLayoutId() {
        return R.string.call_transfer_search;
    }

    @Override
    public void bindIndicatorAndPager(MagicIndicator indicator, ViewPager2 pager) {
        // One result page is made for each tab id, in the same order. filterComplete picks pages
        // by index in this list.
        typeIds = LoginManager.getInstance().getMessageTabTitles();
        int tabSize = typeIds.size();
        resultFragments = new ArrayList<>();
        for (int i = 0; i < tabSize; i++) {
            resultFragments.add(new MsgTransferSearchResultFragment(listener));
        }
        BaseFragmentStateAdapter adapter = new BaseFragmentStateAdapter(this, resultFragments);
        // Every page is kept offscreen, so filterComplete can push results into pages the user has
        // not opened yet.
        pager.setOffscreenPageLimit(tabSize);
        pager.setAdapter(adapter);
        BadgeUtils.bindIndicator(activity, indicator, typeIds, pager::setCurrentItem, pager);
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString().trim();
        doSearch();
    }

    private void doSearch() {
        // Only starts the search. The results arrive later in filterComplete, because this
        // fragment was set as the controller's filter listener.
        searchController.doSearchOperation(keyword, 1);
    }

    public void hideParentSearchBar() {
        // Hides the parent's search bar so it does not duplicate this page's own bar.
        MessageTransferMainFragment fragment = (MessageTransferMainFragment) getParentFragment();
        fragment.hideSearchBar();
    }

    @Override
    public void filterComplete(SearchResult result) {
        ArrayList<AlphaListItem> matches = (ArrayList) result.getMatches();
        if (ConversationManager.getInstance().isMessageFeatureEnabled()) {
            int pageIndex;
            ArrayList<AlphaListItem> filterResult;
            MsgTransferSearchResultFragment srf;
            //显示show more
            srf = (MsgTransferSearchResultFragment) resultFragments.get(0);
            filterResult = searchController.getShowMoreFilterResult(matches, typeIds);
            int showMoreSize = CollectionUtils.isNotEmpty(filterResult) ? filterResult.size() : 0;
            srf.showSearchResult(keyword, filterResult, showMoreSize);

            pageIndex = searchController.getPageIndex(0, typeIds);
            filterResult = searchController.getFilterResultByType(matches, 0);
            srf = (MsgTransferSearchResultFragment) resultFragments.get(pageIndex);
            // The count given as showMoreSize is taken before filterByType, so it can be larger
            // than the number of rows listed.
            showMoreSize = CollectionUtils.isNotEmpty(filterResult) ? filterResult.size() : 0;
            srf.showSearchResult(keyword, filterByType(filterResult, 0), showMoreSize);

            pageIndex = searchController.getPageIndex(18, typeIds);
            filterResult = searchController.getFilterResultByType(matches, 18);
            srf = (MsgTransferSearchResultFragment) resultFragments.get(pageIndex);
            showMoreSize = CollectionUtils.isNotEmpty(filterResult) ? filterResult.size() : 0;
            srf.showSearchResult(keyword, filterByType(filterResult, 18), showMoreSize);
        } else {
            int pageIndex = searchController.getPageIndex(0, typeIds);
            ArrayList<AlphaListItem> filterResult = searchController.getFilterResultByType(matches, 0);
            MsgTransferSearchResultFragment srf = (MsgTransferSearchResultFragment) resultFragments.get(pageIndex);
            int showMoreSize = CollectionUtils.isNotEmpty(filterResult) ? filterResult.size() : 0;
            srf.showSearchResult(keyword, filterByType(filterResult, 0), showMoreSize);
        }

    }


    /**
     * Keeps only items whose type equals the given one, in their original order. For example,
     * items of types 0, 18, 0 filtered by 0 give the two type-0 items.
     */
    private ArrayList<AlphaListItem> filterByType(ArrayList<AlphaListItem> items, int type) {
        ArrayList<AlphaListItem> result = new ArrayList<>();
        for (AlphaListItem item : items) {
            if (item.getType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 分机变更通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("会议搜索页面 handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        searchController.notifyData();
        // 分机状态变化刷新搜索结果在线状态
        if (event.getType() == 4) {
            doSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the saved keyword so a later, unrelated search starts empty.
        App.getInstance().setSessionKey("");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the keyword (null if nothing was typed yet) so findView can restore it when the
        // view is rebuilt.
        App.getInstance().setSessionKey(keyword);
    }
}
