/*
 * Shows one tab of conference contact-search results and acts on taps. CContactSearchFragment
 * creates it with bindArguments, which fixes its search type and free member slots, then pushes
 * each result into it with setSearchData. In multi-select mode a tap adds or removes the contact
 * in the shared SelectedManager, after checking conflicts and the member limit. A MultiSelectEvent
 * then tells every tab to redraw. In single mode, set through withSearchType, a tap places a
 * multiparty call or transfers the call instead. A route choice made elsewhere comes back as an
 * ActivityResultEvent; its prefix numbers are kept in number and newNumber until toggleSelection
 * consumes them.
 */
package com.jaltalin.linkus.business.main.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.RouteModel;

import app.blur.CallDialogs;
import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionStatusManager;
import app.login.CallManager;
import app.login.RouteManager;
import app.selection.SelectedManager;

import java.util.ArrayList;
import java.util.List;

import loadmore.CustomLoadMoreView;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;
import event.MultiSelectEvent;
import event.RouteEvent;

@SuppressLint("ClickableViewAccessibility")
public class CContactSearchResultFragment extends BaseTabFragment {
    /**
     * Read only in single mode. A value of 0 sets the final flag passed to transferCallTo and
     * CallDialogs.showRouteOrCall.
     */
    private int callType;
    /**
     * number and newNumber hold the route choice from onAgentEvent. They are null for a plain tap,
     * and clearPending resets them after each selection attempt.
     */
    private String number;
    private String newNumber;
    /**
     * Row type this tab shows. Used for the adapter's request code, for matching RouteEvent and
     * ActivityResultEvent, and to choose load-more and status-observer behaviour.
     */
    private int searchType;
    private int totalCount;
    private int searchPage;
    /**
     * Set by bindArguments as 9 minus the conference's current member count. It stays 0 for
     * fragments built through withSearchType, which never check the limit.
     */
    private int remainingSlots;
    private boolean hasMoreResults;
    private String selectedNumber;
    private String keyword;
    private AlphaListItem selectedItem;
    private ArrayList<AlphaListItem> contacts;
    private RecyclerView recyclerView;
    private CContactSearchAdapter adapter;
    private BaseSearchPresenter searchHandler;
    /**
     * Defaults to true. Only withSearchType switches it off, and it must be called before
     * findView, since findView builds the adapter from it.
     */
    private boolean multiSelectMode = true;

    public CContactSearchResultFragment() {
        super(R.layout.fragment_contact_search_result);
    }

    /**
     * searchType must already be set by bindArguments or withSearchType, because the adapter and
     * the load-more setup read it here. Remote search on the rows is enabled only for type 5.
     */
    @Override
    public void findView(View view) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = view.findViewById(R.id.rv_data);
        adapter = new CContactSearchAdapter(multiSelectMode, searchType, searchType == 5);
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        adapter.setOnItemClickListener((baseAdapter, adapterView, i) -> {
            selectedItem = (AlphaListItem) baseAdapter.getItem(i);
            // An Integer payload marks a show-more row. Its value is the tab type to switch to in
            // the parent search fragment, not a contact.
            if (selectedItem.getPayload() instanceof Integer) {
                int searchType = (int) selectedItem.getPayload();
                ((BaseSearchFragment) getParentFragment()).selectPage(searchType);
            } else {
                if (multiSelectMode) {
                    // Checks run in order: a conflicting number for the same contact shows a tip,
                    // and a number already in the conference is ignored. An already-selected
                    // number is then removed. Otherwise a new one is added if slots remain.
                    if (SelectedManager.getInstance().hasSameIdDifferentNumber(selectedItem)) {
                        showToast(R.string.conference_tip_select);
                    } else if (SelectedManager.getInstance().isConferenceMemberNumber(selectedItem)) {
                        return;
                    } else {
                        if (SelectedManager.getInstance().containsSelectedNumber(selectedItem)) {
                            SelectedManager.getInstance().removeItem(selectedItem);
                        } else {
                            // Only additions are limited. Removal always works, so a full
                            // selection can still be changed.
                            if (reachedLimit()) {
                                Logger.info("达到会议室成员9人限制");
                                showToast(R.string.conference_tip_reach_limit);
                                return;
                            }
                            selectedNumber = selectedItem.getNumber();
                            toggleSelection();
                        }
                        // Broadcast so every tab, this one included, redraws its selection marks
                        // from SelectedManager.
                        EventBus.getDefault().post(new MultiSelectEvent());
                        refreshAdapter();
                    }
                } else {
                    selectedNumber = selectedItem.getNumber();
                    KeyboardUtils.hideKeyboard(activity);
                    if (CallManager.getInstance().isConferenceMode()) {
                        CallManager.getInstance().makeMultipartyCall(selectedNumber, "", "", activity);
                    } else {
                        CallManager.getInstance().transferCallTo(activity, selectedNumber, "", "", callType == 0);
                    }
                }
            }
        });
        recyclerView.setOnTouchListener(this::onListTouch);
        configureLoadMore();
    }

    /**
     * Returns false so the list still scrolls after the keyboard is hidden.
     */
    private boolean onListTouch(View view, MotionEvent motionEvent) {
        KeyboardUtils.hideKeyboard(activity);
        return false;
    }

    private void clearPending() {
        selectedNumber = null;
        number = null;
        newNumber = null;
    }

    /**
     * Values are stored even before the view exists, so a later refreshAdapter can render them.
     * Until findView creates the adapter, nothing is drawn.
     */
    public void setSearchData(String keyword, ArrayList<AlphaListItem> contacts, BaseSearchPresenter searchHandler, int searchType, int totalCount, int searchPage, boolean hasMoreResults) {
        this.keyword = keyword;
        this.contacts = contacts;
        this.searchHandler = searchHandler;
        this.searchType = searchType;
        this.totalCount = totalCount;
        this.searchPage = searchPage;
        this.hasMoreResults = hasMoreResults;
        if (adapter == null) {
            return;
        }
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        updateStateView(searchType, totalCount, searchPage, hasMoreResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.info("CContactSearchResultFragment handleMultiSelectChange");
        refreshAdapter();
    }

    /**
     * Every result tab receives the event. Only the tab whose searchType equals the event type
     * reacts, and position indexes this tab's adapter. In multi-select mode the grandparent
     * fragment must be a ConferenceContactsMainFragment, which shows the route dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRouteSelectEvent(RouteEvent event) {
        if (searchType == event.getType()) {
            int position = event.getPosition();
            selectedItem = adapter.getItem(position);
            selectedNumber = selectedItem.getNumber();
            if (multiSelectMode) {
                ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment().getParentFragment();
                List<RouteModel> routeList = RouteManager.getInstance().buildRouteList(activity);
                parentFragment.showRouteDialog(selectedItem, routeList);
            } else {
                CallDialogs.showRouteOrCall(activity, selectedNumber, callType == 0);
            }
        }
    }

    /**
     * Re-renders the last stored contacts. Selection marks come from SelectedManager when rows are
     * bound, so no new data is needed.
     */
    void refreshAdapter() {
        if (adapter == null) {
            return;
        }
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        updateStateView(searchType, totalCount, searchPage, hasMoreResults);
    }

    /**
     * Example: 3 existing members give 6 slots, and a seventh addition is refused once 6 are
     * selected.
     */
    private boolean reachedLimit() {
        return SelectedManager.getInstance().getSelectedCount() >= remainingSlots;
    }

    /**
     * Must run before the fragment is shown. conferenceModel must be non-null and have a member
     * list, or this throws.
     */
    CContactSearchResultFragment bindArguments(int searchType, ConferenceModel conferenceModel) {
        this.searchType = searchType;
        remainingSlots = 9 - conferenceModel.getMemberList().size();
        return this;
    }

    /**
     * With a conflicting entry that is already selected, only its prefix is updated from the
     * pending route numbers. With a conflict that is not selected, a duplicate tip is shown.
     * Without a conflict, the item is added with whatever prefix is pending, or nulls for a plain
     * tap. Each path clears the pending values so they cannot leak into the next tap.
     */
    private void toggleSelection() {
        if (SelectedManager.getInstance().hasConflict(selectedItem)) {
            if (SelectedManager.getInstance().containsSelectedNumber(selectedItem)) {
                SelectedManager.getInstance().updatePrefix(selectedItem, selectedNumber, number, newNumber);
                EventBus.getDefault().post(new MultiSelectEvent());
                clearPending();
            } else {
                clearPending();
                showToast(R.string.conference_contact_duplicate);
            }
        } else {
            SelectedManager.getInstance().addItem(selectedItem, selectedNumber, number, newNumber);
            EventBus.getDefault().post(new MultiSelectEvent());
            clearPending();
        }
    }

    public CContactSearchResultFragment withSearchType(int searchType, int callType) {
        this.searchType = searchType;
        this.multiSelectMode = false;
        this.callType = callType;
        return this;
    }

    /**
     * Every tab gets this event. Only a successful result for request 3, flagged 5 in
     * from_conference and naming this tab's type, is handled, so one tab acts on it.
     * selectedNumber must still hold the number tapped before the route screen opened, since
     * newNumber is derived from it and the chosen prefix number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(ActivityResultEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getIntent();
        if (resultCode != Activity.RESULT_OK || requestCode != 3) {
            return;
        }
        int requestFlag = data.getIntExtra("from_conference", 0);
        int conferenceResult = data.getIntExtra("from_conference_result", -1);
        if (requestFlag != 5 || conferenceResult != searchType) {
            return;
        }
        number = data.getStringExtra("number");
        newNumber = AppSdk3.getNewNumber(selectedNumber, number);
        selectedItem = CompatUtils.getSerializableExtraCompat(data, "data", AlphaListItem.class);
        toggleSelection();
        refreshAdapter();
    }

    /**
     * Automatic loading is turned on only for the type-5 and type-4 tabs, and only when
     * ContactsManager reports its limit reached, which is the paged search. It never fires on a
     * list shorter than one screen.
     */
    private void configureLoadMore() {
        if ((searchType == 5 || searchType == 4) && ContactsManager.getInstance().isLimitReached()) {
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            adapter.getLoadMoreModule().setAutoLoadMore(true);
        } else {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            adapter.getLoadMoreModule().setAutoLoadMore(false);
        }
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * The next page is fetched by the presenter, which returns it through filterComplete and
     * setSearchData.
     */
    private void loadMore() {
        searchHandler.loadMoreContacts();
    }

    /**
     * Uses the adapter's current row count, so it must run after setData.
     */
    private void updateStateView(int searchType, int totalCount, int searchPage, boolean hasMoreResults) {
        int itemCount = adapter.getData().size();
        // Only the remote-search tabs of a P-series PBX use the paged state handling
        if (ContactsManager.getInstance().isContactsEnabled() && ContactsManager.getInstance().isLimitReached()
                && searchType != 0 && searchType != 1) {
            switchPSeriesState(itemCount, totalCount, searchPage, hasMoreResults);
        } else {
            showEmptyState(itemCount);
        }
    }

    /**
     * The footer is removed first, so repeated calls never stack footers. The two counters choose
     * the case. Both zero means this round is finished: the empty or data view is shown, and load
     * more is either ended or re-enabled. A zero searchPage with a non-zero totalCount shows the
     * rows with a static loading footer. A non-zero searchPage with a zero totalCount is shown as
     * a failure: a retry page when the list is empty, otherwise a load-more failure and a toast.
     * Both non-zero only logs.
     */
    private void switchPSeriesState(int itemCount, int totalCount, int searchPage, boolean hasMoreResults) {
        adapter.removeAllFooterView();
        if (searchPage == 0 && totalCount == 0) {
            showEmptyState(itemCount);
            if (hasMoreResults) {
                // loadMoreEnd(true) hides the end-of-list view, which happens here only on the
                // type-5 tab.
                adapter.getLoadMoreModule().loadMoreEnd(searchType == 5);
            } else {
                adapter.getLoadMoreModule().setEnableLoadMore(true);
            }
            Logger.debug("switchPSeriesStateView 分次搜索成功");
        } else if (searchPage == 0 && totalCount != 0) {
            Logger.debug("switchPSeriesStateView 分次搜索,第一次返回结果");
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            showDataView();
            // A footer is added only while no load is running and none exists, so the static
            // loading footer never doubles the library's load-more view.
            if (!adapter.getLoadMoreModule().isLoading() && adapter.getFooterLayoutCount() == 0) {
                View footerView = inflater.inflate(R.layout.custom_view_load_more, recyclerView, false);
                adapter.addFooterView(footerView);
            }
        } else if (searchPage != 0 && totalCount == 0) {
            Logger.debug("switchPSeriesStateView 在线搜索失败");
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            if (itemCount == 0) {
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, this::retrySearch);
            } else {
                adapter.getLoadMoreModule().loadMoreFail();
                showToast(R.string.contacts_data_error);
            }
        } else {
            Logger.debug("switchPSeriesStateView 暂时不存在这种情况");
        }
    }

    /**
     * Repeats the last keyword with the same mode rule as the parent's doSearch. The result
     * arrives again through setSearchData.
     */
    private void retrySearch(View v) {
        showLoadingView();
        if (ContactsManager.getInstance().isLimitReached()) {
            searchHandler.doSearchOperation(keyword, 2);
        } else {
            searchHandler.doSearchOperation(keyword, 1);
        }
    }

    /**
     * An empty keyword shows the plain list instead of the not-found page, even when it has no
     * rows.
     */
    private void showEmptyState(int itemCount) {
        if (itemCount > 0 || TextUtils.isEmpty(keyword)) {
            showDataView();
        } else {
            stateView.showEmpty().setOnTouchListener(this::onStateTouch);
        }
    }

    /**
     * Returns false so the touch still reaches the empty view after the keyboard closes.
     */
    private boolean onStateTouch(View view, MotionEvent motionEvent) {
        closeKeyboard();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the type-5 and type-0 tabs start and stop extension status observation, and they do
        // it as a pair with onResume.
        if (searchType == 5 || searchType == 0) {
            ExtensionStatusManager.getInstance().stopStatusObserveService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchType == 5 || searchType == 0) {
            ExtensionStatusManager.getInstance().startStatusObserveService();
        }
    }
}
