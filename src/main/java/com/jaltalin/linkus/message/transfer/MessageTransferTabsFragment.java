/*
 * Builds the message-transfer picker as a pager of up to two tabs. The first tab is either the
 * organization tree or the extension list, depending on the login setting. The second is a queue
 * list, added only when the message feature is on. Every tab's row clicks end in the same place:
 * the clicked AlphaListItem goes to the constructor's listener. The one exception is an
 * organization node, which pushes a detail page onto the parent's fragment back stack instead.
 * findView must build the tab list before the pager adapter is created, because the adapter
 * receives that list.
 */
package com.jaltalin.linkus.message.transfer;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.directory.OrganizationManager;
import app.login.ConversationManager;
import app.login.LoginManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.databinding.FragmentMessageTransferTabsBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.group.MessageTransferExtFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationDetailFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationFragment;
import com.jaltalin.linkus.model.OrganizationModel;

import search.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MessageTransferTabsFragment extends BaseTabBindingFragment<FragmentMessageTransferTabsBinding> {

    /**
     * May be null; notifyItemSelected checks before every call, so a null listener makes
     * selections no-ops.
     */
    private final OnItemSelectListener listener;
    /**
     * Filled by initTabs; its order is the pager's page order, with one or two entries.
     */
    private List<BaseTabFragment> tabFragments;

    private ViewPager2 viewPager;
    /**
     * The parent's manager, so the organization detail page replaces the content of
     * R.id.fl_container in the parent's container, not a page inside this pager.
     */
    private FragmentManager fragmentManager;

    public MessageTransferTabsFragment(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void initTabs() {
        tabFragments = new ArrayList<>();
        // Exactly one of the organization and extension tabs is added as the first page; the
        // organization tab wins when both could apply.
        if (LoginManager.getInstance().isOrganizationEnabled()) {
            MsgOrganizationFragment organizationFragment = new MsgOrganizationFragment();
            tabFragments.add(organizationFragment);
            organizationFragment.setOnItemClickListener((adapter, view, position) -> onOrganizationItemClick(adapter, view, position));
        } else {
            MessageTransferExtFragment extensionFragment = new MessageTransferExtFragment();
            extensionFragment.setSelectionListener((adapter, view, position) -> onExtItemClick(adapter, view, position));
            tabFragments.add(extensionFragment);
        }

        if (ConversationManager.getInstance().isMessageFeatureEnabled()) {
            MessageTransferQueueFragment queueFragment = new MessageTransferQueueFragment();
            queueFragment.setOnItemClickListener((adapter, view, position) -> onQueueItemClick(adapter, view, position));
            tabFragments.add(queueFragment);
        } else {
            // With the queue tab absent only one page exists, so the tab strip is hidden rather
            // than showing a lone tab.
            getBinding().llTab.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the indicator; position is a tab index into tabFragments.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private void onDetailItemClick(BaseQuickAdapter adapter, View view, int position) {
        forwardItemSelect(adapter, position);
    }

    private void onOrganizationItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem listItem = (AlphaListItem) item;
        // Type 0 rows are selections passed straight to the listener; any type other than 0 or 11
        // is ignored.
        if (listItem.getType() == 0) {
            notifyItemSelected(listItem);
        } else if (listItem.getType() == 11) {
            // an organization node opens its detail page on top of the tabs
            OrganizationModel organizationModel = (OrganizationModel) listItem.getData();
            // The path is loaded before the transaction so that getCurrentPath, read below as the
            // back-stack entry name, is queried after it.
            OrganizationManager.getInstance().loadPathOf(organizationModel.getId());
            MsgOrganizationDetailFragment detailFragment = new MsgOrganizationDetailFragment();
            detailFragment.setOnItemClickListener((adapter1, view1, position1) -> onDetailItemClick(adapter1, view1, position1));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, detailFragment);
            // Naming the entry after the current path lets Back pop this detail page and return to
            // the tabs.
            transaction.addToBackStack(OrganizationManager.getInstance().getCurrentPath());
            transaction.commit();
        }
    }

    private void onExtItemClick(BaseQuickAdapter adapter, View view, int position) {
        forwardItemSelect(adapter, position);
    }

    private void onQueueItemClick(BaseQuickAdapter adapter, View view, int position) {
        forwardItemSelect(adapter, position);
    }

    @Override
    public void findView(View root) {
        viewPager = getBinding().viewPager;
        // Stops the pager from restoring saved page state, so after recreation its pages come only
        // from the tabFragments list built below.
        viewPager.setSaveEnabled(false);
        MagicIndicator magicIndicator = getBinding().magicIndicator;
        fragmentManager = getParentFragmentManager();

        // Must precede the adapter creation on the next line, which takes tabFragments as its page
        // list.
        initTabs();
        BaseFragmentStateAdapter adapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(adapter);
        // The indicator's titles come from LoginManager, and tapping a title calls selectTab with
        // its index.
        BadgeUtils.setupIndicator(activity, magicIndicator,
                LoginManager.getInstance().getMessageTabTitlesBasic(), this::selectTab, viewPager);
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentMessageTransferTabsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the parent to be a MessageTransferMainFragment; any other parent throws
        // ClassCastException, and a missing one fails at showSearchBar.
        MessageTransferMainFragment parentFragment = (MessageTransferMainFragment) getParentFragment();
        setActionBarTitle(R.string.im_contact_select);
        parentFragment.showSearchBar();
        // Cancel delegates Back handling to the parent, which leaves the picker.
        setTvLeft(R.string.public_cancel, v -> parentFragment.onBackPressed());
        showNormalRightIv(false);
        setDividerLineVisibility(false);
    }

    private void notifyItemSelected(AlphaListItem item) {
        if (listener != null) {
            listener.onItemSelect(item);
        }
    }

    /**
     * Shared path for the detail, extension and queue clicks: a null item or one that is not an
     * AlphaListItem fails the instanceof test and is dropped.
     */
    private void forwardItemSelect(BaseQuickAdapter<?, ?> adapter, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        notifyItemSelected((AlphaListItem) item);
    }
}
