/*
 * Shows the members of one organization level and navigates the organization tree by stacking
 * instances of itself in the parent's fragment back stack. The OrganizationManager singleton keeps
 * a path stack whose last entry is the level being shown. Each back-stack entry is named with
 * buildPath() for its level, so going back, closing, and breadcrumb clicks pop the fragment stack
 * and update the path stack together. Clicks on extension rows go to the injected listener. Clicks
 * on organization rows push a child level. The member list and the breadcrumb header are rebuilt
 * on resume and whenever an ExtensionChangeEvent arrives.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;
import com.jaltalin.linkus.model.OrganizationModel;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.OrganizationManager;

import event.ExtensionChangeEvent;

public class MsgOrganizationDetailFragment extends BaseTabFragment {

    private HorizontalRecyclerView headerRecyclerView;
    private OrganizationHorizontalAdapter headerAdapter;
    private MsgOrganizationAdapter memberAdapter;
    private OrganizationModel organization;
    /**
     * Forwarded to every child fragment opened from here, so extension clicks at any depth reach
     * the same handler.
     */
    private OnItemClickListener itemClickListener = null;
    public MsgOrganizationDetailFragment() {
        super(R.layout.fragment_conference_organization);
    }

    /**
     * Pops down to the back-stack entry named by the cached path. POP_BACK_STACK_INCLUSIVE removes
     * that entry too. The path stack is then cleared so it matches the now-empty tree navigation.
     */
    private void popToRoot() {
        String path = OrganizationManager.getInstance().getCachedPath();
        getParentFragmentManager().popBackStack(path, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        OrganizationManager.getInstance().clearPath();
    }

    private OrganizationModel toOrganizationModel(AlphaListItem item) {
        return (OrganizationModel) item.getModel();
    }

    private void updateToolbar(OrganizationModel model) {
        setActionBarTitle(model.getName());
        // Deeper levels get two buttons, back one level or close the whole tree; the first level
        // gets only back.
        if (OrganizationManager.getInstance().hasDeepPath()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, view -> onBackOrCloseClick(view), view -> onCloseClick(view));
        } else {
            setBack(R.drawable.icon_toolbar_back, view -> onBackClick(view));
        }
    }

    private void openSubOrganization(OrganizationModel model) {
        // The path must be extended before the child fragment exists, because the child's findView
        // reads the last path entry as its organization. buildPath below then names the back-stack
        // entry after this new level.
        OrganizationManager.getInstance().loadPathOf(model.getId());

        MsgOrganizationDetailFragment fragment = new MsgOrganizationDetailFragment();
        // Children receive this fragment's arguments unchanged.
        fragment.setArguments(getArguments());
        if (null != itemClickListener) {
            fragment.setOnItemClickListener(itemClickListener);
        }
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.addToBackStack(OrganizationManager.getInstance().buildPath());
        transaction.commit();
    }

    /**
     * Extension rows (type 0) are forwarded with the adapter's position, organization rows (type
     * 11) open the child level, and catalog headers are ignored.
     */
    private void onMemberItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        if (item.getType() == 0) {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(adapter, view, position);
            }
        } else if (item.getType() == 11) {
            openSubOrganization(toOrganizationModel(item));
        }
    }

    private void onBackOrCloseClick(View view) {
        goBack();
    }

    private void onCloseClick(View view) {
        popToRoot();
    }

    private void onBackClick(View view) {
        goBack();
    }

    public void goBack() {
        // At the top level there is no parent, so the whole tree is closed. Otherwise the path is
        // popped before the fragment stack, so the revealed fragment's onResume reads the matching
        // last entry.
        if (OrganizationManager.getInstance().getParentOrganization() == null) {
            popToRoot();
        } else {
            OrganizationManager.getInstance().popPath();
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void findView(View view) {
        // Fixed when the view is created; refreshMembers keeps loading this id even if the path
        // stack later changes.
        organization = toOrganizationModel(OrganizationManager.getInstance().getPathStack().getLast());
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        headerRecyclerView = (HorizontalRecyclerView) view.findViewById(R.id.rv_header);
        headerRecyclerView.setAdapter(headerAdapter = new OrganizationHorizontalAdapter());
        headerAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // Truncates the path to the clicked crumb, then pops to the back-stack entry named by
            // the rebuilt path. Flag 0 keeps that entry, so the fragment for the clicked level
            // stays on screen.
            OrganizationManager.getInstance().truncateTo(position);

            String path = OrganizationManager.getInstance().buildPath();
            getParentFragmentManager().popBackStack(path, 0);
        });

        VerticalRecyclerView recyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv);
        recyclerView.setAdapter(memberAdapter = new MsgOrganizationAdapter());
        // The empty layout replaces the list when an organization has no items.
        memberAdapter.setEmptyView(R.layout.fragment_extension_empty);
        memberAdapter.setOnItemClickListener((adapter, view12, position) -> onMemberItemClick(adapter, view12, position));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("COrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshMembers();
    }

    public void refreshMembers() {
        // Rebuilds from OrganizationManager on each call rather than patching the current list.
        List<AlphaListItem> items = OrganizationManager.getInstance().getItems(organization.getId());
        if (null != memberAdapter) {
            memberAdapter.setList(items);
            memberAdapter.notifyDataSetChanged();
        }

        if (null != headerAdapter) {
            headerAdapter.setList(OrganizationManager.getInstance().getPathStack());
            headerAdapter.notifyDataSetChanged();

            // Scrolls the breadcrumb to its last crumb, which is the current level.
            headerRecyclerView.scrollToPosition(headerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the view; onResume re-registers when the fragment comes back.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Skips toolbar and list updates when the path stack is empty, for example after popToRoot
        // cleared it.
        if(CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getPathStack())){
            updateToolbar(toOrganizationModel(OrganizationManager.getInstance().getPathStack().getLast()));
            refreshMembers();
        }

        ((MessageTransferMainFragment)getParentFragment()).showSearchBar();
        // This screen hides the shared divider line under the toolbar.
        setDividerLineVisibility(false);
    }
    public void setOnItemClickListener(OnItemClickListener itemClickListener1) {
        this.itemClickListener = itemClickListener1;
    }
}
