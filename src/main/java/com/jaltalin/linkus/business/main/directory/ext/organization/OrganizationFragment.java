/*
 * Shows the first level of the organization list, built by OrganizationManager.buildItems(1,
 * showAll). The list is rebuilt on every resume and on extension or organization change events
 * that arrive while the fragment is resumed. Status observation and EventBus registration start in
 * onResume and stop in onPause. The item click listener is attached only in findView, so it takes
 * effect only when set before the view is created.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;
import app.directory.OrganizationManager;

import event.OrganizationChangeEvent;
import event.ExtensionChangeEvent;

public class OrganizationFragment extends BaseTabFragment {

    private OrganizationAdapter organizationAdapter;
    private List<AlphaListItem> organizationList;
    private OnItemClickListener itemClickListener = null;
    /**
     * Fixed at construction and passed to buildItems on every refresh.
     */
    private boolean showAll;

    public OrganizationFragment(boolean showAll) {
        super(R.layout.fragment_vertical_rv);
        this.showAll = showAll;
    }

    /**
     * The list is always rebuilt, but it only reaches the adapter once findView has created it;
     * before that, only organizationList is updated.
     */
    public void refreshData() {
        organizationList = OrganizationManager.getInstance().buildItems(1, showAll);
        if (null != organizationAdapter) {
            organizationAdapter.setList(organizationList);
            organizationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(organizationAdapter = new OrganizationAdapter());
        organizationAdapter.setEmptyView(R.layout.fragment_extension_empty);
        // A listener set after findView has run never reaches the adapter; it is only stored in
        // the field.
        if (itemClickListener != null) {
            organizationAdapter.setOnItemClickListener(itemClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.log("OrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshData();
    }

    /**
     * Organization changes and extension changes both trigger the same full rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.log("OrganizationFragment handleOrganizationChange");
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so events and status updates stop while the fragment is paused.
        ExtensionStatusManager.getInstance().stopStatusObserveService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        refreshData();
        // The guard avoids a second registration, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
