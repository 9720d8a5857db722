/*
 * Shows the top level of the organization tree in the conference picker. The list is rebuilt from
 * OrganizationManager.buildItems on every resume and whenever an extension, selection or
 * organization change event arrives over EventBus on the main thread. findView applies the host's
 * click listeners only once, so they must be set before the view is built. Presence observation
 * runs only while the fragment is resumed.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnExtensionSelectListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;
import app.directory.OrganizationManager;

import event.MultiSelectEvent;
import event.OrganizationChangeEvent;
import event.ExtensionChangeEvent;

/**
 * 组织架构列表
 *
 */

public class COrganizationFragment extends BaseTabFragment {
    private COrganizationAdapter adapter;

    private OnItemClickListener itemClickListener = null;
    private OnExtensionSelectListener itemChildClickListener = null;

    public COrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Skipped until findView has created the adapter; the same arguments go to buildItems on every
     * refresh, and notifyDataSetChanged rebinds every checkbox.
     */
    private void refreshList(){
        if (adapter != null){
            List<AlphaListItem> items = OrganizationManager.getInstance().buildItems(1, true);
            adapter.setList(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemChildClickListener(OnExtensionSelectListener listener) {
        this.itemChildClickListener = listener;
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView listRecyclerView = view.findViewById(R.id.rv);
        adapter = new COrganizationAdapter();
        listRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.fragment_extension_empty);
        if (itemClickListener != null){
            adapter.setOnItemClickListener(itemClickListener);
        }
        if (itemChildClickListener != null) {
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent extensionChangeEvent) {
        Logger.debug("COrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",
                extensionChangeEvent.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent multiSelectEvent) {
        Logger.debug("COrganizationFragment handleMultiSelectChange");
        refreshList();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.debug("COrganizationFragment handleOrganizationChange");
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserveService();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        // The conference main fragment is this fragment's grandparent here, one level further up
        // than in the detail screen; if it is nested any other way, the cast throws.
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment().getParentFragment();
        parentFragment.showSearchAndSelect();
        // Rebuilding on every resume picks up selections and changes made while this screen was
        // hidden, for example on detail screens stacked above it.
        refreshList();
        // Guarded because onResume runs many times, while unregistration waits for onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
