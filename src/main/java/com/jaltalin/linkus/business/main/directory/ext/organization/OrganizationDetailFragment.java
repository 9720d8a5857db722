/*
 * Shows one level of the organization tree. The current level is the last entry of
 * OrganizationManager's shared path stack: its items fill the vertical list, and the whole stack
 * fills a horizontal breadcrumb. Tapping a sub-organization calls loadPathOf, then pushes a new
 * instance of this fragment with a back-stack entry named by buildPath(), so each level has its
 * own entry. Back and breadcrumb taps either pop those entries or, with jump_back set, open a
 * fresh fragment for the target level. Leaving the flow finishes the activity when close_act is
 * set, otherwise pops back to the cached path tag, and then clears the path.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import backpress.BackPressable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;
import app.directory.OrganizationManager;

import event.ExtensionChangeEvent;

public class OrganizationDetailFragment extends BaseTabFragment implements BackPressable {

    private OrganizationAdapter organizationAdapter;
    /**
     * When set, extension rows go to this listener instead of opening the extension detail. It is
     * also copied into every sub-level fragment and into the in-call search.
     */
    private OnItemClickListener itemClickListener = null;
    private HorizontalRecyclerView headerRecycler;
    private OrganizationHorizontalAdapter headerAdapter;
    private LinearLayout searchContainer;
    /**
     * Items of the level shown last. Click positions index into this list, so it must be the same
     * list the adapter holds.
     */
    private List<AlphaListItem> currentList;
    /**
     * From the jump_back argument. When true, going up opens a new fragment for the target level
     * instead of popping the back stack.
     */
    private boolean jumpBack = false;
    /**
     * From the close_act argument, which launch always sets to true. When true, leaving the flow
     * finishes the host activity.
     */
    private boolean closeActivity = false;

    public OrganizationDetailFragment() {
        super(R.layout.fragment_organization);
    }

    /**
     * Reads the top of the path stack, so the stack must be non-empty; onResume checks this before
     * calling. The breadcrumb scrolls to its last entry so the current level stays in view. For
     * example, a path of three entries scrolls to index 2.
     */
    private void refreshViews() {
        OrganizationModel organization = getOrganization(OrganizationManager.getInstance().getPathStack().getLast());
        currentList = OrganizationManager.getInstance().getItems(organization.getId());
        organizationAdapter.setList(currentList);
        if (null != organizationAdapter) {
            organizationAdapter.notifyDataSetChanged();
        }
        if (null != headerAdapter) {
            headerAdapter.setList(OrganizationManager.getInstance().getPathStack());
            headerAdapter.notifyDataSetChanged();
            headerRecycler.scrollToPosition(headerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void findView(View view) {
        // Both flags default to false when the key or the whole bundle is missing.
        if (getArguments()!=null) {
            jumpBack = getArguments().getBoolean("jump_back", false);
            closeActivity = getArguments().getBoolean("close_act", false);
        }

        searchContainer = view.findViewById(R.id.ll_search_tv);
        searchContainer.setOnClickListener(v -> onSearchClick(v));

        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        headerRecycler = (HorizontalRecyclerView) view.findViewById(R.id.rv_header);
        headerAdapter = new OrganizationHorizontalAdapter();
        headerRecycler.setAdapter(headerAdapter);
        // Breadcrumb taps arrive as child clicks on the name view, which
        // OrganizationHorizontalAdapter registers.
        headerAdapter.setOnItemChildClickListener((adapter, clickedView, position) -> {
            onHeaderClick(adapter, clickedView, position);
        });
        VerticalRecyclerView recyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv);
        recyclerView.setAdapter(organizationAdapter = new OrganizationAdapter());
        organizationAdapter.setOnItemClickListener((adapter, clickedView, position) -> onListItemClick(adapter, clickedView, position));
        organizationAdapter.setEmptyView(R.layout.fragment_extension_empty);
    }

    private void onSearchClick(View view) {
        // Inside a CallContainerActivity, search replaces the call container in place, keeps the
        // item listener and adds a back-stack entry so back returns here. Elsewhere, search opens
        // through ExtSearchFragment.launch.
        if (activity instanceof CallContainerActivity) {
            ExtSearchFragment fragment = new ExtSearchFragment();
            fragment.setOnItemClickListener(itemClickListener);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.call_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            ExtSearchFragment.launch(activity);
        }
    }

    private void onHeaderClick(BaseQuickAdapter adapter, View view, int position) {
        // cut the path back to the clicked level
        OrganizationManager.getInstance().truncateTo(position);
        // With jump_back, a new fragment opens for the new top of the truncated path. Otherwise
        // the back stack pops to the entry named by the truncated path, and flag 0 keeps that
        // entry itself.
        if (jumpBack) {
            AlphaListItem alphaListItem = OrganizationManager.getInstance().getPathStack().getLast();
            OrganizationModel organization = getOrganization(alphaListItem);
            openSubOrganization(activity, organization);
        } else {
            String tag = OrganizationManager.getInstance().buildPath();
            activity.getSupportFragmentManager().popBackStack(tag, 0);
        }
    }

    private void onListItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Type 0 rows are extensions and type 11 rows are sub-organizations; taps on any other
        // type do nothing.
        AlphaListItem alphaListItem = currentList.get(position);
        if (alphaListItem.getType() == 0) {
            if (itemClickListener != null) {
                // The listener receives the adapter and position, not the extension model.
                itemClickListener.onItemClick(adapter, view, position);
            } else {
                ExtensionModel extension = (ExtensionModel) alphaListItem.getModel();
                if (extension != null) {
                    ExtensionDetailFragment.open(activity, extension);
                }
            }
        } else if (alphaListItem.getType() == 11) {
            OrganizationModel organization = getOrganization(alphaListItem);
            openSubOrganization(activity, organization);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.log("OrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshViews();
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onCloseClick(View view) {
        exitDetail();
    }

    private void onBackNavClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // A null parent ends the whole flow through exitDetail. Every path returns true, so this
        // fragment always consumes the back press.
        OrganizationModel parent = OrganizationManager.getInstance().getParentOrganization();
        if (parent == null) {
            exitDetail();
            return true;
        }
        if (jumpBack) {
            openSubOrganization(activity, parent);
        } else {
            OrganizationManager.getInstance().popPath();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }

        return true;
    }

    private void exitDetail() {
        if (closeActivity) {
            activity.finish();
        } else {
            // The inclusive pop removes the entry named by the cached path as well as every entry
            // above it.
            String tag = OrganizationManager.getInstance().getCachedPath();
            activity.getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The path is cleared after navigation, so no stale path remains for the next entry into
        // the tree.
        OrganizationManager.getInstance().clearPath();
    }

    private OrganizationModel getOrganization(AlphaListItem item) {
        return (OrganizationModel) item.getModel();
    }

    private void setupToolbar(OrganizationModel organization) {
        setActionBarTitle(organization.getName());

        // A deep path shows two icons: back goes up one level and close leaves the flow at once.
        // Otherwise only back is shown.
        if (OrganizationManager.getInstance().hasDeepPath()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close,
                    view -> onBackButtonClick(view),
                    view -> onCloseClick(view));
        } else {
            setBack(R.drawable.icon_toolbar_back, view -> onBackNavClick(view));
        }
    }


    private void openSubOrganization(FragmentActivity activity, OrganizationModel organization) {
        // Must run before buildPath below, so the back-stack entry is named after the new level.
        OrganizationManager.getInstance().loadPathOf(organization.getId());
        OrganizationDetailFragment organizationDetailFragment = new OrganizationDetailFragment();
        // Reusing the same arguments carries jump_back and close_act down to every level.
        organizationDetailFragment.setArguments(getArguments());
        if (itemClickListener != null)
            organizationDetailFragment.setOnItemClickListener(itemClickListener);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(OrganizationManager.getInstance().buildPath());

        // An InfoContainerActivity host uses info_container; any other host uses call_container.
        if (activity instanceof InfoContainerActivity) {
            transaction.replace(R.id.info_container, organizationDetailFragment);
        } else {
            transaction.replace(R.id.call_container, organizationDetailFragment);
        }
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        // An empty path stack skips the toolbar and list setup, since both read its last entry.
        List<AlphaListItem> items = OrganizationManager.getInstance().getPathStack();
        if (CollectionUtils.isNotEmpty(items)) {
            AlphaListItem alphaListItem = OrganizationManager.getInstance().getPathStack().getLast();
            setupToolbar(getOrganization(alphaListItem));
            setDividerLineVisibility(false);

            refreshViews();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Always sets close_act to true, so leaving a flow started here finishes the
     * InfoContainerActivity. The flags travel in a bundle under "data", with "type" set to 14.
     */
    public static void launch(Context context, boolean jumpBack) {
        Intent intent = new Intent(context, InfoContainerActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("close_act", true);
        data.putBoolean("jump_back", jumpBack);
        intent.putExtra("data", data);
        intent.putExtra("type", 14);
        context.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserveService();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Read at click time and copied when sub-levels or in-call search open, so it takes effect
     * whenever it is set before a tap.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
