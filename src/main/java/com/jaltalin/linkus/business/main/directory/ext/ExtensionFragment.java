/*
 * Shows the internal contacts (extension) list, filtered by a group chosen from a bottom popup,
 * with an optional favorites view set through setFavorite. queryItems fetches the whole extension
 * list for the current group and refreshes the cached selected group, which feeds the header name,
 * count text and sidebar. Picking a group in the popup stores it in ExtGroupManager and reloads
 * page 1. Between onResume and onPause the fragment listens on the event bus and keeps status
 * polling running, and extension change events reload the list. onItemSelected shows the list when
 * the server is supported and an error or retry view otherwise.
 */
package com.jaltalin.linkus.business.main.directory.ext;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.login.FavoriteManager;
import app.login.LoginManager;
import app.directory.ExtGroupManager;
import app.directory.ExtensionManager;
import app.directory.ExtensionStatusManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;
import event.MultiSelectEvent;

/**
 * 内部联系人
 */
public class ExtensionFragment extends SortListFragment {

    /**
     * Passed to the group and extension managers so they return either the favorites view or the
     * full directory.
     */
    private boolean favorite;
    /**
     * Cached copy of the manager's current group; re-read in buildGroupItems and queryItems and
     * replaced in onGroupSelected, so header, count and sidebar follow the last load or pick.
     */
    private ExtGroupModel selectedGroup;

    /**
     * Marks as selected the item whose id equals the current group's id; if no group is selected,
     * no item is marked. It also refreshes selectedGroup as a side effect.
     */
    private List<GroupItem> buildGroupItems(List<ExtGroupModel> groups) {
        List<GroupItem> ret = new ArrayList<>();
        selectedGroup = ExtGroupManager.getInstance().getSelectedGroup(favorite, true);
        for (ExtGroupModel model : groups) {
            GroupItem item = new GroupItem(model.getName(), model.getId(), model.getCount());
            if (selectedGroup != null && model.getId() == selectedGroup.getId()) {
                item.setSelected(true);
            }
            ret.add(item);
        }
        return ret;
    }

    /**
     * The index is a position in the same list the popup items were built from, so it maps
     * straight to the matching model, including the favorites entry at index 0.
     */
    private void onGroupSelected(List groups, int index) {
        selectedGroup = (ExtGroupModel) groups.get(index);
        ExtGroupManager.getInstance().setSelectedGroup(selectedGroup.getId(), favorite);
        loadData(1);
    }

    @Override
    protected int getSelectType() {
        return 0;
    }

    @Override
    protected BottomPopupView createFilterPopup() {
        // Copied into a new list so that inserting the favorites entry touches only this copy.
        // With 3 favorites and groups A and B the list becomes [Favorites (id -1, count 3), A, B];
        // with no favorites it stays [A, B].
        List<ExtGroupModel> list = new ArrayList<>(ExtGroupManager.getInstance().loadGroups());
        if (FavoriteManager.getInstance().getFavoriteCount() > 0) {
            String favoriteStr = App.getInstance().getAppContext().getString(R.string.contacts_extension_favorite);
            ExtGroupModel model = new ExtGroupModel();
            model.setName(favoriteStr);
            model.setId(-1);
            model.setCount(FavoriteManager.getInstance().getFavoriteCount());
            list.add(0, model);
        }
        List<GroupItem> groups = buildGroupItems(list);
        // The lambda captures this same list, so popup indices line up with the models handed to
        // onGroupSelected.
        return new GroupPopupView(getContext(), groups, true, index -> onGroupSelected(list, index));
    }

    @Override
    protected String getHeaderName() {
        if (selectedGroup != null) {
            return selectedGroup.getName();
        }
        return "";
    }

    @Override
    protected String getCountText() {
        // The member count as text, or an empty string when no group is selected.
        return selectedGroup != null ? "" + selectedGroup.getCount() : "";
    }

    @Override
    protected int getSideBarVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected SearchPage queryItems(int pageNo) {
        List<AlphaListItem> data = ExtensionManager.getInstance().getExtensionGroupList(favorite, true);
        selectedGroup = ExtGroupManager.getInstance().getSelectedGroup(favorite, true);
        return new SearchPage(data, pageNo);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the stored selected group id to -2 on every creation, before any data loads.
        ExtGroupManager.getInstance().setSelectedGroupId(-2);
    }

    @Override
    public void onPause() {
        // Unregistering here and registering in onResume means events only arrive while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserveService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group header shows only when the server is supported and groups exist.
        updateHeaderVisible(LoginManager.getInstance().isSupportedServer() && ExtGroupManager.getInstance().hasGroups());
        loadData(1);
        // onResume runs again after each pause, so the check keeps the fragment from being
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //状态轮询
        ExtensionStatusManager.getInstance().startStatusObserveService();
    }

    @Override
    protected SortAdapter createAdapter(int type) {
        return new ExtensionAdapter(type);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        super.setupListeners();
        if (selectionListener != null) {
            adapter.setOnItemChildClickListener(selectionListener);
        }
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        // Sets the image and text of the empty state and shows the loading view until data is
        // shown.
        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        showLoadingView();
    }

    private void updateHeaderVisible(boolean visible) {
        setHeaderVisible(visible);
    }

    /**
     * Shows the loading view and submits a sync on the data sync pool. Sync errors go to
     * handleCrash, and the first data sync task is removed in every case, success or failure.
     */
    private void onRetryClick(View v) {
        showLoadingView();
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                ExtensionManager.getInstance().syncExtension();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "retry getExtensionListFromServer");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
    }

    /**
     * Every change type, whether detail, photo, group, status or favorite, reloads page 1 on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        loadData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.info("handleMultiSelectChange");
        refreshAdapter();
    }

    private void showExtensionContent() {
        adapter.setEmptyView(R.layout.fragment_extension_empty);
        if (ExtGroupManager.getInstance().hasGroups()) {
            showDataState(true);
            showDataState(false);
            updateHeaderVisible(true);
            // The sidebar shows only when the selected group has at least one member; a null group
            // or a count of 0 hides it.
            if (selectedGroup != null && selectedGroup.getCount() > 0) {
                setSideBarVisibility(View.VISIBLE);
            } else {
                setSideBarVisibility(View.GONE);
            }
        } else {
            // No groups at all means the empty state is shown instead of the list.
            showEmptyState(true);
        }
    }

    private void showErrorState() {
        // Rows that are already loaded stay visible; the retry view appears only when the adapter
        // holds no data.
        if (adapter.getData().size() > 0) {
            showDataState(false);
        } else {
            setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload,
                    R.drawable.selector_button_blue, this::onRetryClick);
        }
    }

    @Override
    protected void onItemSelected(int selectType, int request) {
        // Unsupported servers get the error or retry path, and supported ones get the list
        // content.
        if (LoginManager.getInstance().isSupportedServer()) {
            showExtensionContent();
        } else {
            showErrorState();
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
