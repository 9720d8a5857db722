/*
 * Builds the directory screen as a tab pager of child list fragments behind a ViewPager2 and a
 * MagicIndicator. findView reads the tab types from LoginManager, binds the indicator to them and
 * builds the pages. initTabs picks the pages from feature and organization flags: an organization
 * or favorite-extension page, then mobile contacts, then an optional Contacts page. Each page gets
 * a click listener that opens the detail screen for the tapped item. EventBus registration is tied
 * to onResume/onPause, so the event handlers run only while the screen is resumed. onResume also
 * re-checks the flags and the tab list, and rebuilds everything when either has changed.
 */
package com.jaltalin.linkus.business.main.directory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteActivity;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;

import app.contacts.pseries.ContactsManager;
import app.directory.OrganizationManager;
import app.holder.FeatureManager;
import app.holder.IntHolder;
import app.login.LoginManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.OrgStatusChangedEvent;

/**
 * 通讯录页面分类下的分类
 *
 */
public class AllContactFragment extends BaseTabFragment {


    /**
     * Replaced with a new list on every initTabs call, then handed to a new
     * BaseFragmentStateAdapter in setupAdapter.
     */
    private List<BaseTabFragment> tabFragments = new ArrayList<>();
    private ViewPager2 viewPager;
    private MagicIndicator magicIndicator;
    private BaseFragmentStateAdapter tabAdapter;
    private View titleLayout;
    /**
     * Mirrors the mode chosen by the last initTabs: 1 when feature 4 is enabled with organizations
     * on, 2 when feature 4 is enabled without them, -1 until either case has run. onResume
     * compares it with a freshly computed value.
     */
    private int enabledOrgTabType = -1;

    /**
     * The tab ids last read from LoginManager. They drive the indicator and the title bar's
     * visibility, and hasTabsChanged compares them with the current list.
     */
    private List<Integer> tabTypes = new ArrayList<>();

    public AllContactFragment() {
        super(R.layout.fragment_all_contact);
    }


    /**
     * Pages are added in a fixed order: the organization or favorite-extension page only when
     * feature 4 is enabled, then mobile contacts, then Contacts only when both checks at the end
     * pass. When feature 4 is off, enabledOrgTabType keeps its previous value.
     */
    private void initTabs() {

        // A fresh list, so that a rebuild does not append to the pages of the previous adapter.
        tabFragments = new ArrayList<>();
        if (FeatureManager.getInstance().isEnabled(4)) {

            if (LoginManager.getInstance().isOrganizationEnabled()) {
                //启用组织架构的情况下
                enabledOrgTabType = 1;

                // 组织
                OrganizationFragment organizationFragment = new OrganizationFragment(true);
                tabFragments.add(organizationFragment);
                organizationFragment.setOnItemClickListener(new NoDoubleClickListener2() {
                    @Override
                    protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                        // Any item type other than 0, 11 or 12 falls through all branches and the
                        // tap does nothing.
                        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                        if (item.getType() == 0) {   //分机

                            ExtensionModel extensionModel = (ExtensionModel) item.getData();
                            if (extensionModel != null) {
                                ExtensionDetailFragment.open(activity, extensionModel);
                            }

                        } else if (item.getType() == 11) {    //组织
                            OrganizationModel organizationModel = (OrganizationModel) item.getData();
                            // The organization's path is loaded into OrganizationManager before
                            // the detail screen is launched.
                            OrganizationManager.getInstance().loadPathOf(organizationModel.getId());
                            OrganizationDetailFragment.launch(activity, false);
                        } else if (item.getType() == 12) {  //收藏
                            FavoriteActivity.start(activity);
                        }
                    }
                });
            } else {
                //未启用组织架构
                enabledOrgTabType = 2;

                //收藏分机
                ExtensionFragment extensionFragment1 = new ExtensionFragment();
                // In this mode only one extension list is shown, flagged with setFavorite(true).
                extensionFragment1.setFavorite(true);
                tabFragments.add(extensionFragment1);
                extensionFragment1.setSelectionListener(new NoDoubleClickListener() {
                    @Override
                    protected void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                        AlphaListItem item = (AlphaListItem) adapter.getItem(position);

                        ExtensionModel extensionModel = (ExtensionModel) item.getData();
                        if (extensionModel != null) {
                            ExtensionDetailFragment.open(activity, extensionModel);
                        }

                    }
                });
            }


        }

        //联系人
        SortListFragment mobileFragment2 = new MobileContactFragment();
        tabFragments.add(mobileFragment2);

        mobileFragment2.setSelectionListener(new NoDoubleClickListener() {
            @Override
            protected void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                MobileContactModel mobileContactModel = (MobileContactModel) item.getData();
                if (mobileContactModel != null) {
                    MobileDetailFragment.start(getContext(), mobileContactModel);
                }

            }
        });


        // The Contacts page needs both the ContactsManager switch and feature 5.
        boolean supportContacts = ContactsManager.getInstance().isContactsEnabled() && FeatureManager.getInstance().isEnabled(5);
        Logger.info("是否支持Contacts:%b", supportContacts);
        // Returning here leaves Contacts out, and because it is added last, no other page is lost.
        if (!supportContacts) {
            return;
        }

        // Contacts
        SortListFragment contactsFragment = new ContactsFragment();
        tabFragments.add(contactsFragment);
        contactsFragment.setSelectionListener(new NoDoubleClickListener() {
            @Override
            protected void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                ContactsModel contactsModel = (ContactsModel) item.getData();
                if (contactsModel != null) {
                    ContactsDetailFragment.start(getContext(), contactsModel.getId(), contactsModel.getContactsType());
                }

            }
        });


    }

    /**
     * Compares the stored tab ids with LoginManager's current list, position by position. For
     * example, [1, 2] against [1, 2, 10] differs in size and gives true. [1, 2] against [2, 1]
     * fails at i = 0 and also gives true.
     */
    private boolean hasTabsChanged() {

        List<Integer> tabTitleList = LoginManager.getInstance().getContactTabTitlesFiltered(true);
        if (tabTypes.size() == tabTitleList.size()) {
            for (int i = 0; i < tabTypes.size(); i++) {
                // intValue() compares the numbers themselves. == on two Integer objects would
                // compare references.
                if (tabTypes.get(i).intValue() != tabTitleList.get(i).intValue()) {
                    //有变化
                    return true;
                }
            }

            //没变
            return false;
        } else {
            //有变化
            return true;
        }
    }

    /**
     * Full rebuild: reload the tab ids, rebind the indicator, create new pages and a new adapter,
     * then show or hide the title bar.
     */
    private void refreshTabs() {
        //刷新tab
        tabTypes = LoginManager.getInstance().getContactTabTitlesFiltered(true);

        BadgeUtils.setupIndicator(activity, magicIndicator, tabTypes, null, viewPager);

        setupAdapter();
        tabAdapter.notifyDataSetChanged();
        // With a single tab, the indicator row is hidden.
        if (tabTypes.size() == 1) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A new adapter is created each time, so ViewPager2 replaces all old pages. It needs
     * viewPager, so it can only run after findView.
     */
    public void setupAdapter() {
        initTabs();
        tabAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(tabAdapter);

    }

    @Override
    public void findView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        // The pager does not restore its own saved state. Its pages always come from setupAdapter,
        // which also attaches their click listeners.
        viewPager.setSaveEnabled(false);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        titleLayout = view.findViewById(R.id.ll_title);

        // The same setup as refreshTabs, except that no notifyDataSetChanged is needed because the
        // adapter is brand new.
        tabTypes = LoginManager.getInstance().getContactTabTitlesFiltered(true);

        BadgeUtils.setupIndicator(activity, magicIndicator, tabTypes, null, viewPager);

        setupAdapter();

        if (tabTypes.size() == 1) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the pages only. tabTypes and the indicator are left as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrgSwitchChange(OrgStatusChangedEvent event) {
        Logger.info("handleOrgSwitchChange");
        setupAdapter();
        tabAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(IntHolder event) {
        Logger.info("handlePbxPermissionEvent AllContactFragment");
        // A value of 4 is ignored. Any other value rebuilds the tabs, but only when the tab list
        // really differs.
        if (event.getValue() == 4) {
            return;
        }
        if (hasTabsChanged()) {
            refreshTabs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume. Events sent while paused are missed, so
        // onResume re-checks the state itself.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //不显示分割线
        setDividerLineVisibility(false);
        // EventBus throws if a subscriber registers twice, so this relies on every onResume being
        // matched by an onPause.
        EventBus.getDefault().register(this);


        // 检查是否发生权限变化
        int newEnableOrg = -1;
        // Computed the same way initTabs sets enabledOrgTabType.
        if (FeatureManager.getInstance().isEnabled(4)) {
            if (LoginManager.getInstance().isOrganizationEnabled()) {
                newEnableOrg = 1;
            } else {
                newEnableOrg = 2;
            }
        }

        // Rebuilds when the organization mode or the tab list has changed since the last build.
        if (newEnableOrg != enabledOrgTabType || hasTabsChanged()) {
            refreshTabs();
            // This runs after refreshTabs has stored the new list, so the logged tabsModify value
            // is false here.
            Logger.debug("onResume newEnableOrg=%d,enableOrg=%d,tabsModify=%b", newEnableOrg, enabledOrgTabType, hasTabsChanged());
        }

    }
}
