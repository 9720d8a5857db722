/*
 * Shows one level of the organization tree inside the conference picker: a horizontal breadcrumb
 * of the path above a list of sub-organizations and extensions. The current position lives in
 * OrganizationManager's shared path stack. Opening a sub-organization pushes onto that stack and
 * adds a back-stack entry named by buildPath. Back, close and breadcrumb taps trim the stack and
 * pop the parent fragment manager to the matching entry, so the path stack and the back stack must
 * stay in step. findView fixes this fragment's organization from the top of the path, and onResume
 * sets the toolbar from the current top and reloads the list.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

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
import event.ExtensionChangeEvent;

/**
 * 组织架构详情
 *
 */

public class COrganizationDetailFragment extends BaseTabFragment {
    /**
     * Host listeners, copied into each sub-organization fragment so that deeper levels report
     * clicks to the same handlers.
     */
    private OnItemClickListener itemClickListener = null;
    private OnExtensionSelectListener itemChildClickListener = null;

    private OrganizationModel organization;
    private COrganizationAdapter organizationAdapter;
    private OrganizationHorizontalAdapter headerAdapter;
    private List<AlphaListItem> items;
    private HorizontalRecyclerView headerRecyclerView;

    public COrganizationDetailFragment() {
        super(R.layout.fragment_conference_organization);
    }

    /**
     * Pops the back stack down to and including the entry named by the manager's cached path, then
     * clears the path stack, leaving the organization detail screens entirely.
     */
    private void popToRoot() {
        String path = OrganizationManager.getInstance().getCachedPath();
        getParentFragmentManager().popBackStack(path, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        OrganizationManager.getInstance().clearPath();
    }


    private OrganizationModel getOrganization(AlphaListItem item){
        return (OrganizationModel) item.getData();
    }

    private void setupToolbar(OrganizationModel orga){
        setActionBarTitle(orga.getName());
        // When the path is more than one level deep the toolbar shows both back and close, and
        // close jumps out of the whole tree through popToRoot.
        if (OrganizationManager.getInstance().hasDeepPath()){
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onBackIconClick, this::onCloseIconClick);
        } else {
            setBack(R.drawable.icon_toolbar_back, this::onNavigateBackClick);
        }
    }

    /**
     * loadPathOf must run first: the new fragment's findView reads the top of the path, and
     * buildPath names the back-stack entry after the updated path. The child reuses this
     * fragment's arguments and listeners and replaces it in fl_container.
     */
    private void openSubOrganization(OrganizationModel orga){
        OrganizationManager.getInstance().loadPathOf(orga.getId());
        COrganizationDetailFragment fragment = new COrganizationDetailFragment();
        fragment.setArguments(getArguments());
        if (itemClickListener != null){
            fragment.setOnItemClickListener(itemClickListener);
        }
        if (itemChildClickListener != null){
            fragment.setItemChildClickListener(itemChildClickListener);
        }
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.addToBackStack(OrganizationManager.getInstance().buildPath());
        fragmentTransaction.commit();
    }

    /**
     * Only extension rows (type 0) and organization rows (type 11) react to taps; extension taps
     * are forwarded to the host with the original adapter and position.
     */
    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        if (item.getItemType() == 0){
            if (itemClickListener != null){
                itemClickListener.onItemClick(adapter, view, position);
            }
        } else if (item.getItemType() == 11){
            openSubOrganization(getOrganization(item));
        }
    }

    private void onBackIconClick(View v) {
        goBack();
    }

    private void onCloseIconClick(View v) {
        popToRoot();
    }

    private void onNavigateBackClick(View v) {
        goBack();
    }

    /**
     * At the top level, where there is no parent organization, back leaves the tree. Otherwise one
     * path entry and one back-stack entry are popped together so both stay the same depth.
     */
    public void goBack(){
        if (OrganizationManager.getInstance().getParentOrganization() == null){
            popToRoot();
        } else {
            OrganizationManager.getInstance().popPath();
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void findView(View view) {
        // The path stack must be non-empty here and its top must hold an OrganizationModel; this
        // fragment keeps that organization for every later refreshList.
        AlphaListItem last = OrganizationManager.getInstance().getPathStack().getLast();
        organization = getOrganization(last);
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        headerRecyclerView = view.findViewById(R.id.rv_header);
        headerAdapter = new OrganizationHorizontalAdapter();
        headerRecyclerView.setAdapter(headerAdapter);
        // A breadcrumb tap truncates the path to the tapped position and rebuilds its name.
        // Popping with flag 0 then removes entries above the one with that name, leaving that
        // level's fragment on top.
        headerAdapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            OrganizationManager.getInstance().truncateTo(position);
            String path = OrganizationManager.getInstance().buildPath();
            getParentFragmentManager().popBackStack(path, 0);
        });

        VerticalRecyclerView listRecyclerView = view.findViewById(R.id.rv);
        organizationAdapter = new COrganizationAdapter();
        listRecyclerView.setAdapter(organizationAdapter);
        organizationAdapter.setEmptyView(R.layout.fragment_extension_empty);
        organizationAdapter.setOnItemClickListener((adapter1, view1, position) -> handleItemClick(adapter1, view1, position));
        // Applied only if the host set the listener before the view was built.
        if (itemChildClickListener != null) {
            organizationAdapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent extensionChangeEvent) {
        Logger.debug("COrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",
                extensionChangeEvent.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent multiSelectEvent) {
        Logger.debug("COrganizationDetailFragment handleMultiSelectChange");
        refreshList();
    }

    public void setItemChildClickListener(OnExtensionSelectListener listener) {
        this.itemChildClickListener = listener;
    }

    public void refreshList(){
        // The list reloads for the organization fixed in findView, while the breadcrumb shows the
        // whole current path and scrolls to its last entry so the current level stays visible.
        items = OrganizationManager.getInstance().getItems(organization.getId());
        if (organizationAdapter != null){
            organizationAdapter.setList(items);
            organizationAdapter.notifyDataSetChanged();
        }
        if (headerAdapter != null){
            headerAdapter.setList(OrganizationManager.getInstance().getPathStack());
            headerAdapter.notifyDataSetChanged();
            headerRecyclerView.scrollToPosition(headerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in onResume, guarded because onResume runs many times; it is
        // dropped here when the view goes away.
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
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // After popToRoot clears the path, the stack is empty and the toolbar and list are left as
        // they were.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getPathStack())){
            OrganizationModel organization
                    = getOrganization(OrganizationManager.getInstance().getPathStack().getLast());
            setupToolbar(organization);
            refreshList();
        }
        // The direct parent must be a ConferenceContactsMainFragment, or this cast throws.
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment();
        parentFragment.showSearchAndSelect();

        setDividerLineVisibility(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
