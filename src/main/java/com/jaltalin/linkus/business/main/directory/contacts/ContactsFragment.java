/*
 * Shows the contacts of the selected group, loading them through ContactsManager's shared data
 * source. The fragment pages the list when the contact limit is reached and the resolved group is
 * not -1; otherwise it loads and filters the whole set in one pass. refreshContacts chooses load
 * type 1 or 2, queryItems builds the page for that type, and loadContacts picks the data, loading,
 * default or error state from the group count and a result code. Choosing a group in the popup can
 * reset the data source and reload. Sync events are received only between onResume and onPause.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import android.annotation.SuppressLint;
import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.contacts.pseries.ContactPage;
import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.ValueHolder;
import app.login.LoginManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import loadmore.CustomLoadMoreView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MultiSelectEvent;

/**
 * Contacts列表展示
 */
public class ContactsFragment extends SortListFragment {

    /**
     * Set when a group change resets the data source; while it is set, queryItems reports no
     * further pages, and loadContacts clears it in the limit-reached branch.
     */
    private boolean groupChanged = false;
    /**
     * Read from the "from" argument and passed to every ContactsManager group query, so the
     * selection page keeps a group choice separate from the main list.
     */
    private boolean fromSearch = false;//来源于添加到联系人

    /**
     * Turns group holders into popup items in the same order, so the popup index can be used
     * directly on the source list. An item is marked selected when its capacity equals the
     * resolved group; a count is set only when it is above -1, and capacity -3 gets id -1.
     */
    private List<GroupItem> buildGroupItems(List<ValueHolder> contactGroups) {
        List<GroupItem> displayItems = new ArrayList<>();

        int selectedGroup = ContactsManager.getInstance().resolveGroup(fromSearch);
        for (ValueHolder group : contactGroups) {
            boolean selected = group.getCapacity() == selectedGroup;
            GroupItem item = new GroupItem(group.getLabel(), group.getCapacity(), selected);
            item.setData(group.getPayload());
            if (group.getCount() > -1) {
                item.setCount(group.getCount());
            }

            if (group.getCapacity() == -3) {
                item.setId(-1);
            }

            displayItems.add(item);
        }
        return displayItems;
    }

    /**
     * Swaps the standard empty state's image and text for the contacts default artwork, and hides
     * the side bar.
     */
    private void showDefaultPage() {
        //联系人表没有联系人的情况
        setSideBarVisibility(View.GONE);
        View defaultView = showEmptyState(false);

        ImageView defaultPageIv = defaultView.findViewById(R.id.iv_state);
        defaultPageIv.setImageResource(R.drawable.default_page_contacts);

        TextView defaultPageTv = defaultView.findViewById(R.id.tv_message);
        defaultPageTv.setText(R.string.contacts_defaultpage);

        setSideBarVisibility(View.GONE);
    }

    /**
     * 选项处理
     */
    private void onGroupSelected(List contactGroups, int which) {
        // Which is an index into the same list that built the popup items.
        ValueHolder valueHolder = (ValueHolder) contactGroups.get(which);
        // 判断是否需要清空数据
        boolean clearData = ContactsManager.getInstance().resolveGroup(fromSearch) != valueHolder.getCapacity();
        if (clearData) {
            ContactsManager.getInstance().getDataSource().reset();
            groupChanged = true;
        }

        // 保存选项
        ContactsManager.getInstance().saveSelectedGroup(valueHolder.getCapacity());

        // Runs after the selection is saved, because it reads the newly resolved group.
        updateLoadMoreState();

        // 刷新数据
        refreshContacts();
    }

    /**
     * Removes the placeholder footer that loadContacts may have added, moves the data source to
     * the next page, and reloads.
     */
    private void onLoadMore() {
        adapter.removeAllFooterView();
        ContactsManager.getInstance().getDataSource().nextPage();
        refreshContacts();
    }

    /**
     * Errors are passed to the crash handler rather than thrown, and the finally block removes the
     * first queued data-sync task even when the refresh fails. It returns null only to satisfy the
     * Callable that FutureTask needs.
     */
    private static Void syncContactsTask() throws Exception {
        try {
            ContactsManager.getInstance().refreshContacts();
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "retry syncContacts");
        } finally {
            ThreadPoolManager.getInstance().removeFirstDataSyncTask();
        }
        return null;
    }

    private static void runSyncTask() {
        FutureTask<Void> task = new FutureTask<>(ContactsFragment::syncContactsTask);
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    private void onRetryClick(View view) {
        showLoadingView();
        // Shows the loading view first, then submits the sync 400 ms later.
        postDelayed(ContactsFragment::runSyncTask, 400);
    }

    /**
     * Code 0 is read as success and any other value as failure. When the limit is reached, type 1
     * shows either a footer placeholder or the loading view and then loads again with the same
     * type, while type 2 picks a state from groupCount and code. For example, groupCount 5 with
     * code 3 keeps the rows, marks load more as failed and shows a toast. Without the limit the
     * decision goes to updateEmptyState.
     */
    private void loadContacts(int type, int code) {
        adapter.setEmptyView(R.layout.fragment_extension_empty);

        int  groupCount = ContactsManager.getInstance().countCurrentGroup(fromSearch);
        boolean roaming = ContactsManager.getInstance().resolveGroup(fromSearch) == -1;
        boolean factoryFilter = ContactsManager.getInstance().resolveGroup(fromSearch) == -2;
        // The side bar is hidden when the group is empty, and also when paging a group other than
        // -1.
        if (groupCount == 0 || (ContactsManager.getInstance().isLimitReached() && !roaming)) {
            setSideBarVisibility(View.GONE);
        } else {
            setSideBarVisibility(View.VISIBLE);
        }
        if (ContactsManager.getInstance().isLimitReached()) {
            adapter.removeAllFooterView();
            if (type == 1) {
                // The footer placeholder is used only for group -2, and only when counting with -1
                // finds contacts.
                boolean showLoadMore = factoryFilter && ContactsManager.getInstance().countContacts(-1, fromSearch) > 0;
                if (showLoadMore) {
                    showDataState(false);

                    View footerView = inflater.inflate(R.layout.custom_view_load_more, recyclerView, false);
                    adapter.addFooterView(footerView);
                } else {
                    showLoadingView();
                }
                loadData(type);
            } else {
                if (groupCount == 0 && code == 0) {
                    // 联系人表没有联系人的情况
                    showDefaultPage();
                } else if (groupCount == 0 && code != 0) {
                    // 查询数据失败
                    showErrorView();
                } else if (groupCount != 0 && code != 0) {
                    //分页模式下的查询警告: 本地已经有数据, 但是加载更多数据失败
                    showDataState(false);
                    adapter.getLoadMoreModule().loadMoreFail();
                    showToast(R.string.public_loading_failed);
                } else {
                    showDataState(false);
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
            groupChanged = false;
        } else {
            updateEmptyState();
        }
    }

    /**
     * Uses the manager's selected index as status: 0 shows the default page, and 1 shows the error
     * view, as does -1 when the SDK is disconnected. Any other status with an empty group leaves
     * the current view as it is.
     */
    private void updateEmptyState() {
        int groupCount;
        groupCount = ContactsManager.getInstance().countCurrentGroup(fromSearch);
        int groupStatus = ContactsManager.getInstance().getSelectedIndex();

        if (groupCount > 0) {
            showDataState(false);
            setSideBarVisibility(View.VISIBLE);
        } else if (groupStatus == 0) {
            // 联系人表没有联系人的情况
            showDefaultPage();
        } else if ((groupStatus == 1) || (groupStatus == -1 && !LoginStateManager.isSdkConnected(App.getInstance().getAppContext()))) {
            showErrorView();
        }
    }

    /**
     * Depends on the retry view's child order: image at index 1, message at 2, button at 3. A
     * layout change there breaks these casts.
     */
    private void showErrorView() {
        ViewGroup stateView = (ViewGroup) showRetryView();
        ImageView defaultPageIv = (ImageView) stateView.getChildAt(1);
        TextView defaultPageTv = (TextView) stateView.getChildAt(2);
        TextView retryBtn = (TextView) stateView.getChildAt(3);

        // Group Error Config
        defaultPageIv.setImageResource(R.drawable.default_page_error);
        defaultPageTv.setText(R.string.contacts_data_error);
        retryBtn.setText(R.string.public_reload);
        retryBtn.setBackgroundResource(R.drawable.selector_button_blue);
        retryBtn.setOnClickListener(this::onRetryClick);
    }

    @Override
    protected void onItemSelected(int type, int position) {
        // An unsupported server never enters the paging logic and only updates the empty state.
        if (LoginManager.getInstance().isSupportedServer()) {
            loadContacts(type, position);
        } else {
            updateEmptyState();
        }
    }

    public void updateLoadMoreState() {
        // Load more is switched on only for a supported server, a group other than -1, and a
        // reached limit; in every other case both flags are off.
        boolean roaming = ContactsManager.getInstance().resolveGroup(fromSearch) == -1 || !LoginManager.getInstance().isSupportedServer();
        if (roaming == false && ContactsManager.getInstance().isLimitReached()) {
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            adapter.getLoadMoreModule().setAutoLoadMore(true);
        } else {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            adapter.getLoadMoreModule().setAutoLoadMore(false);
        }
    }

    /**
     * 更新联系人列表
     */
    public void refreshContacts() {
        // Type 2 is used only when the server is supported, the group is not -1, the limit is
        // reached, and the data source already holds contacts. A first open with an empty source
        // therefore uses type 1.
        boolean useRemoteLoad = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            boolean capabilityEnough = ContactsManager.getInstance().resolveGroup(fromSearch) != -1;
            useRemoteLoad = capabilityEnough && ContactsManager.getInstance().isLimitReached() && !CollectionUtils.isEmpty(ContactsManager.getInstance().getDataSource().getContacts());
        }
        if (useRemoteLoad) {
            Logger.d("updateContacts 2");
            loadData(2);
        } else {
            Logger.d("updateContacts 1");
            loadData(1);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        boolean supportPSeries = ContactsManager.getInstance().isContactsEnabled();

        BaseBundle bundle = this.getArguments();
        if (bundle != null) fromSearch = bundle.getBoolean("from");
        // The selection page starts from an empty data source so it never shows pages left by the
        // main list.
        if (fromSearch) ContactsManager.getInstance().getDataSource().reset();

        setHeaderVisible(supportPSeries);

        // 设置初始加载显示
        updateLoadMoreState();
        // Load more does not fire when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        showLoadingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleContactsChange(String event) {
        if ("contacts同步结束".equals(event)) {
            Logger.i("收到同步Contacts结束事件");

            refreshContacts();
        }
        if ("phonebook同步结束".equals(event)) {
            Logger.i("收到同步phonebook结束事件");

            refreshHeader();
            refreshContacts();
        }
        if ("favorite同步结束".equals(event)) {
            Logger.i("收到同步Contacts Favorite事件");

            // Checks the group resolved with false, not with fromSearch, so this reload follows
            // the main list's selection.
            if (ContactsManager.getInstance().resolveGroup(false) == -3) {
                refreshHeader();
                refreshContacts();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.i("handleMultiSelectChange");
        refreshAdapter();
    }

    @Override
    protected int getSelectType() {
        return ContactsManager.getInstance().getGroupStatus(fromSearch);
    }

    @Override
    protected BottomPopupView createFilterPopup() {
        // Returns null when contacts are disabled, so no group popup is built.
        if (!ContactsManager.getInstance().isContactsEnabled()) {
            return null;
        }

        List contactGroups;
        // The same copied list is given to onGroupSelected, which keeps the popup index tied to
        // these holders.
        contactGroups = new ArrayList<>(ContactsManager.getInstance().getGroupItems(fromSearch));

        List<GroupItem> displayItems = buildGroupItems(contactGroups);

        return new GroupPopupView(getContext(), displayItems, true, which -> {
            onGroupSelected(contactGroups, which);
        });
    }

    @Override
    protected String getCountText() {
        return String.valueOf(ContactsManager.getInstance().countCurrentGroup(fromSearch));
    }

    @Override
    protected String getHeaderName() {
        return ContactsManager.getInstance().getGroupName(fromSearch);
    }

    @Override
    protected int getSideBarVisibility() {
        boolean isRoaming = ContactsManager.getInstance().resolveGroup(fromSearch) == -1;
        // The side bar is hidden whenever the list is paged, since a paged list holds only part of
        // the contacts.
        return (ContactsManager.getInstance().isLimitReached() && !isRoaming) ? View.GONE : View.VISIBLE;
    }

    @Override
    protected SearchPage queryItems(int type) {
        // On a supported server the page is filtered only when there is no limit or the group is
        // -1, and more pages are offered only for type 2 with a non-empty result and no pending
        // group change. Otherwise the whole page is filtered and reported with page size 1 and
        // code 0.
        int groupIndex = ContactsManager.getInstance().resolveGroup(fromSearch);
        if (LoginManager.getInstance().isSupportedServer()) {
            ContactPage contactsPage = ContactsManager.getInstance().getDataSource().loadPage(groupIndex, type, fromSearch);
            List<ContactsModel> contactList = contactsPage.getList();

            boolean useFilter = !ContactsManager.getInstance().isLimitReached() || groupIndex == -1;
            List displayItems = ContactsManager.getInstance().buildItems(contactList, useFilter);
            boolean canLoadMore = type == 2 && CollectionUtils.isEmpty(displayItems) == false && !groupChanged;
            return new SearchPage(displayItems, contactsPage.getPageSize(), contactsPage.getErrcode(), canLoadMore);
        } else {
            ContactPage contactsPage = ContactsManager.getInstance().getDataSource().loadPage(groupIndex, type, fromSearch);
            return new SearchPage(ContactsManager.getInstance().buildItems(contactsPage.getList(), true), 1, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the data source that findView reset for search mode, so the main list does not
        // inherit it.
        if (fromSearch) {
            ContactsManager.getInstance().getDataSource().reset();
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so sync events reach the fragment only while
        // it is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload during multi-select so the current selection is not lost.
        if (!ContactsManager.getInstance().isMultiSelect()) {
            Logger.i("未在同步Contacts时更新数据");

            refreshContacts();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected SortAdapter createAdapter(int itemType) {
        return new ContactsAdapter(itemType);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupListeners() {
        super.setupListeners();

        // Child clicks on R.id.cl reach the selection listener only if one was set before this
        // ran.
        if (selectionListener != null) {
            adapter.setOnItemChildClickListener(selectionListener);
        }

        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
    }

}
