/*
 * Shows the extension tab of the transfer picker on top of SortListFragment. queryItems loads the
 * extension list and refreshes the selected group. The header and count text are read from that
 * group. The filter popup lists the groups; choosing one stores its id in ExtGroupManager and
 * reloads. The onItemSelected hook picks between the group-aware state, the plain data state and a
 * retry page, depending on whether the server is supported. The fragment listens for
 * ExtensionChangeEvent only between onResume and onPause, and each event triggers a reload.
 */
package com.jaltalin.linkus.message.transfer.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.directory.ExtGroupManager;
import app.directory.ExtensionManager;
import app.login.LoginManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

public class MessageTransferExtFragment extends SortListFragment {

    /**
     * Refreshed from ExtGroupManager by buildGroupItems and queryItems, and set directly by
     * onGroupSelected; while it is null the header name and count text are empty strings.
     */
    private ExtGroupModel selectedGroup;

    private List<GroupItem> buildGroupItems(List<ExtGroupModel> data) {
        List<GroupItem> groupItems = new ArrayList<>();
        selectedGroup = ExtGroupManager.getInstance().getSelectedGroup(false, false);
        for (ExtGroupModel model : data) {
            GroupItem groupItem = new GroupItem(model.getName(), model.getId(), model.getCount());
            // Matching is by id, so the popup marks the manager's selected group even when the
            // models are different objects.
            if (selectedGroup != null && model.getId() == selectedGroup.getId()) {
                groupItem.setSelected(true);
            }
            groupItems.add(groupItem);
        }
        return groupItems;
    }

    private void onGroupSelected(List list, int position) {
        // list is the same copied groups list the popup was built from, so the popup's position
        // indexes it directly.
        selectedGroup = (ExtGroupModel) list.get(position);
        ExtGroupManager.getInstance().setSelectedGroup(selectedGroup.getId(), false);
        // Reloads with the same argument that onResume and the change events use.
        loadData(1);
    }

    /**
     * Returns null only to satisfy the Callable shape. A sync failure is reported through
     * handleCrash instead of being rethrown. The finally block runs removeFirstDataSyncTask
     * whether the sync succeeded or failed.
     */
    private static Void fetchExtensionList() throws Exception {
        try {
            ExtensionManager.getInstance().syncExtension();
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "retry getExtensionListFromServer");
        } finally {
            ThreadPoolManager.getInstance().removeFirstDataSyncTask();
        }
        return null;
    }

    private void retryFetch(View view) {
        showLoadingView();

        // Runs the sync on the data-sync pool; the list itself is not reloaded here.
        FutureTask task = new FutureTask<>(MessageTransferExtFragment::fetchExtensionList);
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    private void refreshList(boolean isSupport) {
        setHeaderVisible(isSupport);
    }

    private void showExtensionState() {
        // The empty view is set before either branch, so an empty adapter shows the extension
        // empty layout in both.
        adapter.setEmptyView(R.layout.fragment_extension_empty);
        if (ExtGroupManager.getInstance().hasGroups()) {
            showDataState(true);
            showDataState(false);
            refreshList(true);
            // The side bar shows only when the selected group has entries; for example, a count of
            // 0 hides it and 12 shows it.
            if (selectedGroup.getCount() > 0) {
                setSideBarVisibility(View.VISIBLE);
            } else {
                setSideBarVisibility(View.GONE);
            }
        } else {
            showEmptyState(true);
        }
    }

    private void showErrorOrData() {
        // The retry page replaces only an empty list; existing rows stay visible.
        if (adapter.getData().size() > 0) {
            showDataState(false);
        } else {
            setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload,
                    R.drawable.selector_button_blue, view -> retryFetch(view));
        }
    }

    @Override
    protected void onItemSelected(int status, int count) {
        // On a supported server the group-aware state is used; otherwise the choice is between
        // data and retry.
        if (LoginManager.getInstance().isSupportedServer()) {
            showExtensionState();
        } else {
            showErrorOrData();
        }
    }

    @Override
    public void findView(View root) {
        super.findView(root);

        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        // The loading view stays until a later state call replaces it.
        showLoadingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        loadData(1);
    }

    @Override
    protected int getSelectType() {
        return 0;
    }

    @Override
    protected BottomPopupView createFilterPopup() {
        // A copied list, so the one captured by the selection lambda matches the items the popup
        // was built from.
        List<ExtGroupModel> groups = new ArrayList<>(ExtGroupManager.getInstance().loadGroups());
        List<GroupItem> groupItems = buildGroupItems(groups);
        // The true argument is passed through to GroupPopupView as given.
        return new GroupPopupView(getContext(), groupItems, true, (position) -> onGroupSelected(groups, position));
    }

    @Override
    protected String getCountText() {
        if (selectedGroup != null) {
            return selectedGroup.getCount() + "";
        }
        return "";
    }

    @Override
    protected String getHeaderName() {
        if (selectedGroup != null) {
            return selectedGroup.getName();
        }
        return "";
    }

    @Override
    protected int getSideBarVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected SearchPage queryItems(int select) {
        List<AlphaListItem> data = ExtensionManager.getInstance().getExtensionGroupList(false, false);
        // The group is re-read on every query, so header and count text follow any change made
        // through ExtGroupManager.
        selectedGroup = ExtGroupManager.getInstance().getSelectedGroup(false, false);
        return new SearchPage(data, select);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at each creation, so the manager's selected group id is -2 before the first query.
        ExtGroupManager.getInstance().setSelectedGroupId(-2);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group header shows only when the server is supported and groups exist.
        boolean isShow = LoginManager.getInstance().isSupportedServer() && ExtGroupManager.getInstance().hasGroups();
        refreshList(isShow);

        loadData(1);

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected SortAdapter createAdapter(int type) {
        return new MessageTransferExtAdapter();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupListeners() {
        super.setupListeners();
        // selectionListener is supplied through setSelectionListener; child clicks on R.id.cl
        // reach it, and with no listener set nothing is attached.
        if (selectionListener != null) {
            adapter.setOnItemChildClickListener(selectionListener);
        }
    }
}
