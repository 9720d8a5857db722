/*
 * Lets the user pick conference participants from two or three directory tabs in a ViewPager2,
 * with an indicator whose titles come from LoginManager. Each tab fragment gets a selection
 * callback here. Clicks go through per-source handlers that check the shared SelectedManager
 * singleton in a set order: leave existing conference members alone, remove items already picked,
 * refuse conflicts, then apply the limit from the "number" argument. New picks go to the parent
 * ConferenceContactsMainFragment through addContact, showNumberChoice or showRouteChoice, and the
 * parent is told to refresh after removals. Organization and favorites drill-downs replace
 * fl_container through the parent fragment manager and are added to the back stack. findView must
 * run before any click, because it reads the limit and builds the tabs and the fragment manager.
 */
package com.jaltalin.linkus.business.conference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import app.contacts.pseries.ContactsManager;
import app.directory.OrganizationManager;
import app.login.LoginManager;
import app.selection.SelectedManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;

import log.Logger;

import net.lucode.hackware.magicindicator.MagicIndicator;

import listener.OnExtensionSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ConferenceContactsFragment extends BaseFragment {

    private MagicIndicator magicIndicator;
    private ViewPager2 viewPager;
    /**
     * Taken from the "number" argument and left at 0 when there are no arguments. With a limit of
     * 0, an empty selection still gives 0 >= 0, so every new pick is refused.
     */
    private int maxSelectCount; //最大选择人数
    /**
     * Read once in findView. It decides whether the contacts tab exists and sets the offscreen
     * page limit.
     */
    private boolean contactsEnabled;
    /**
     * The pages in display order, built by initTabs and given to the pager adapter.
     */
    private List<BaseTabFragment> tabFragments;
    /**
     * The parent's fragment manager, used for drill-down transactions into fl_container. findView
     * sets it before initTabs registers the callbacks that use it.
     */
    private FragmentManager fragmentManager;

    public ConferenceContactsFragment() {
        super(R.layout.fragment_conference_contacts);
    }


    /**
     * Compares the current selection count with maxSelectCount before anything is added. For
     * example, with a limit of 5 and 5 already selected, it shows the limit toast and returns
     * false. Handlers call it before a route or number choice opens, not after the choice is made.
     */
    private boolean canSelectMore() {
        if (SelectedManager.getInstance().getSelectedCount() >= maxSelectCount) {
            showToast(getString(R.string.conference_tip_reach_limit));
            return false;
        }
        return true;
    }

    /**
     * Tab order is fixed: organization (or extension when organizations are off), then mobile,
     * then contacts only when enabled, giving 2 or 3 pages. Titles come separately from
     * getContactTabTitles, so that order has to be kept.
     */
    private void initTabs() {
        // This one Bundle with select_type 1 is shared by the extension, mobile and contacts
        // fragments. The favorites page gets its own bundle with the same value.
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", 1);
        tabFragments = new ArrayList<>();
        // With organizations on, the first tab has two callbacks. Row clicks go to
        // onOrganizationItemClick for drilling down or picking extensions. Child clicks go to
        // onOrganizationItemSelected for selecting a whole organization.
        if (LoginManager.getInstance().isOrganizationEnabled()) {
            COrganizationFragment cOrganizationFragment = new COrganizationFragment();
            tabFragments.add(cOrganizationFragment);
            cOrganizationFragment.setOnItemClickListener((adapter, view, position) -> onOrganizationItemClick(adapter, view, position));
            cOrganizationFragment.setItemChildClickListener(itemClickListener);
        } else {
            ExtensionFragment extensionFragment = new ExtensionFragment();
            extensionFragment.setArguments(bundle);
            extensionFragment.setSelectionListener((adapter, view, position) -> onExtensionItemClick(extensionFragment, adapter, view, position));
            tabFragments.add(extensionFragment);
        }
        MobileContactFragment mobileContactFragment = new MobileContactFragment();
        mobileContactFragment.setArguments(bundle);
        mobileContactFragment.setSelectionListener((adapter, view, position) -> onMobileItemClick(mobileContactFragment, adapter, view, position));
        tabFragments.add(mobileContactFragment);
        // Returning here leaves two pages, which matches the offscreen limit of 2 set in findView.
        if (!contactsEnabled) {
            return;
        }
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(bundle);
        contactsFragment.setSelectionListener((adapter, view, position) -> onContactItemClick(contactsFragment, adapter, view, position));
        tabFragments.add(contactsFragment);
    }

    /**
     * Casts the item without a type check, toggles it through selectExtension, then calls
     * loadData(1) on the favorites page that raised the click.
     */
    private void onFavoriteItemSelected(FavoriteFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem Item = (AlphaListItem) adapter.getItem(position);
        selectExtension(Item);
        fragment.loadData(1);
    }

    /**
     * The row handler for organization detail pages. It ignores anything that is not an
     * AlphaListItem and treats every other row as an extension toggle.
     */
    private void onSelectedItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        selectExtension(contactItem);
    }

    /**
     * One child-click callback shared by the organization root and every detail page, so a whole
     * organization can be selected at any depth.
     */
    private final OnExtensionSelectListener itemClickListener = (adapter, view, position) -> onOrganizationItemSelected(adapter, view, position);

    /**
     * Top-level organization row click, dispatched on the item's type code. Any code other than
     * 12, 0 or 11 does nothing.
     */
    private void onOrganizationItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        // 12: favorites entry, 0: extension, 11: organization
        if (contactItem.getType() == 12) {
            FavoriteFragment favoriteFragment = new FavoriteFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("select_type", 1);
            favoriteFragment.setArguments(bundle);
            favoriteFragment.setSelectionListener((adapter1, view1, position1) -> onFavoriteItemSelected(favoriteFragment, adapter1, view1, position1));
            // Favorites replaces the content of fl_container and is pushed with the cached
            // organization path as its back-stack name.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_container, favoriteFragment);
            fragmentTransaction.addToBackStack(OrganizationManager.getInstance().getCachedPath());
            fragmentTransaction.commit();
        } else if (contactItem.getType() == 0) {
            selectExtension(contactItem);
        } else if (contactItem.getType() == 11) {
            OrganizationModel modelItem = (OrganizationModel) contactItem.getData();
            // loadPathOf is called with the tapped organization's id before getCurrentPath is read
            // below for the back-stack name.
            OrganizationManager.getInstance().loadPathOf(modelItem.getId());
            COrganizationDetailFragment cOrganizationDetailFragment = new COrganizationDetailFragment();
            // Detail rows go through onSelectedItemClick, which handles extensions only. Child
            // clicks reuse itemClickListener for organization rows.
            cOrganizationDetailFragment.setOnItemClickListener((adapter1, view1, position1) -> {
                onSelectedItemClick(adapter1, view1, position1);
            });
            cOrganizationDetailFragment.setItemChildClickListener(itemClickListener);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_container, cOrganizationDetailFragment);
            fragmentTransaction.addToBackStack(OrganizationManager.getInstance().getCurrentPath());
            fragmentTransaction.commit();
        }
    }

    /**
     * 分机点击
     */
    private void onExtensionItemClick(ExtensionFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        selectExtension(contactItem);
        // Runs after every click on an AlphaListItem, including clicks that selectExtension
        // ignores or refuses.
        fragment.refreshAdapter();
    }


    /**
     * The order of checks matters. Conference members are left alone, an already-picked contact is
     * removed, and a conflicting one clears the parent's pending state and shows the duplicate
     * toast. Only after all that is the limit checked.
     */
    private void onMobileItemClick(MobileContactFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        // The cast runs before any check, so every AlphaListItem in this list must carry a
        // MobileContactModel.
        MobileContactModel mobileContactModel = (MobileContactModel) contactItem.getData();
        if (SelectedManager.getInstance().isConferenceMember(contactItem)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectedManager.getInstance().containsSelected(contactItem)) {
            SelectedManager.getInstance().removeItem(contactItem);
            ((ConferenceContactsMainFragment) getParentFragment()).notifyAndRefresh();
            fragment.refreshAdapter();
        } else if (SelectedManager.getInstance().hasConflict(contactItem)) {
            ((ConferenceContactsMainFragment) getParentFragment()).clearPending();
            showToast(R.string.conference_contact_duplicate);
        } else if (canSelectMore()) {
            // A contact with no number keys is skipped without a message. Otherwise the parent
            // shows a route choice over the key and string arrays, which are read from the same
            // model.
            int[] numberKeyArray = mobileContactModel.getNumberKeyArray();
            if (numberKeyArray == null || numberKeyArray.length == 0) {
                return;
            }
            String[] numberStrs = mobileContactModel.getNumberStrArray();
            ((ConferenceContactsMainFragment) getParentFragment()).showRouteChoice(contactItem, numberKeyArray, numberStrs);
        }

    }

    /**
     * Uses the same check order as the mobile handler, but the numbers come from ContactsManager
     * rather than from the item's model.
     */
    private void onContactItemClick(ContactsFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        if (SelectedManager.getInstance().isConferenceMember(contactItem)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectedManager.getInstance().containsSelected(contactItem)) {
            SelectedManager.getInstance().removeItem(contactItem);
            ((ConferenceContactsMainFragment) getParentFragment()).notifyAndRefresh();
            fragment.refreshAdapter();
        } else if (SelectedManager.getInstance().hasConflict(contactItem)) {
            ((ConferenceContactsMainFragment) getParentFragment()).clearPending();
            showToast(R.string.conference_contact_duplicate);
        } else if (canSelectMore()) {
            ContactsModel contactsModel = (ContactsModel) contactItem.getData();
            String[] numberStrs = ContactNumberUtils.getNumbers(ContactsManager.getInstance().getContactByPosition(contactsModel.getId(), contactsModel.getContactsType()));
            // The keys are a zero-filled array as long as the number list, so three numbers give
            // {0, 0, 0}. Unlike the mobile path, an empty number list still reaches
            // showRouteChoice.
            int[] numberKeyArray = new int[numberStrs.length];
            ((ConferenceContactsMainFragment) getParentFragment()).showRouteChoice(contactItem, numberKeyArray, numberStrs);
        }

    }

    /**
     * Handles child clicks on organization rows (type 11) only. Rows of any other type are
     * ignored.
     */
    private void onOrganizationItemSelected(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem contactItem = (AlphaListItem) item;
        if (contactItem.getType() == 11) {
            // 处理组织项点击
            OrganizationModel result = (OrganizationModel) contactItem.getData();
            // Checks run in this order: whole organization already in the conference (no change),
            // whole organization already picked (removed), partial overlap (duplicate toast), and
            // only then an attempt to add it.
            if (SelectedManager.getInstance().isAllOrganizationSelectedInConference(result)) {
                Logger.log("当前点击为默认勾选项");
            } else if (SelectedManager.getInstance().isAllOrganizationSelected(result)) {
                SelectedManager.getInstance().removeOrganization(result);
                ((ConferenceContactsMainFragment) getParentFragment()).notifyAndRefresh();
            } else if (SelectedManager.getInstance().isAnyOrganizationMemberSelected(result)) {
                showToast(R.string.conference_contact_duplicate);
            } else {
                // A result of -2 gets the limit toast and 0 refreshes the parent. Any other value
                // is ignored here.
                int addOrganizationCode = SelectedManager.getInstance().addOrganization(result);
                if (addOrganizationCode == -2) {
                    showToast(getString(R.string.conference_tip_reach_limit));
                } else if (addOrganizationCode == 0) {
                    ((ConferenceContactsMainFragment) getParentFragment()).notifyAndRefresh();
                }
            }
        }
    }

    /**
     * Called when an indicator tab is tapped and moves the pager to that index.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * The shared toggle for extension rows. Unlike the mobile and contacts handlers, it makes no
     * conflict check. A new pick goes straight to the parent with the extension number when the
     * model has no mobile, or through a number choice when it does.
     */
    private void selectExtension(AlphaListItem contactItem) {
        if (SelectedManager.getInstance().isConferenceMember(contactItem)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectedManager.getInstance().containsSelected(contactItem)) {
            SelectedManager.getInstance().removeItem(contactItem);
            ((ConferenceContactsMainFragment) getParentFragment()).notifyAndRefresh();
        } else if (canSelectMore()) {
            ExtensionModel extensionModel = (ExtensionModel) contactItem.getData();
            if (TextUtils.isEmpty(extensionModel.getMobile())) {
                String extension = extensionModel.getExtension();
                ((ConferenceContactsMainFragment) getParentFragment()).addContact(contactItem, extension);
            } else {
                ((ConferenceContactsMainFragment) getParentFragment()).showNumberChoice(contactItem, extensionModel);
            }
        }
    }

    @Override
    public void findView(View view) {
        // Must be read before initTabs, which uses it to decide whether to add the contacts tab.
        contactsEnabled = ContactsManager.getInstance().isContactsEnabled();
        viewPager = view.findViewById(R.id.viewPager);
        // With state saving off, the pager does not save or restore its own view state when the
        // view is recreated.
        viewPager.setSaveEnabled(false);
        magicIndicator = view.findViewById(R.id.magic_indicator);


        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which blocks all new picks through
            // canSelectMore.
            maxSelectCount = bundle.getInt("number");
        }
        // Assigned before initTabs, so the organization callbacks have a manager to build
        // transactions with.
        fragmentManager = getParentFragmentManager();
        initTabs();
        BaseFragmentStateAdapter fragmentStateAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(fragmentStateAdapter);
        // 设置预加载数量
        if (contactsEnabled) {
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        // The titles come from LoginManager, so their count and order must match tabFragments.
        bindIndicator();
        FragmentActivity activity = this.activity;
        // The status bar is styled only when this fragment is hosted in CallContainerActivity.
        if (activity instanceof CallContainerActivity) {
            if (SystemUtils.useColoredStatusBar(activity)) {
                StatusBarUtils.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
                StatusBarUtils.applyColoredStyle(activity);
            } else {
                StatusBarUtils.applyDefaultStyle(activity);
            }
        }
    }

    /**
     * Cancel hands back handling to the parent fragment.
     */
    private static void onBackClick(ConferenceContactsMainFragment mainFragment, View view) {
        mainFragment.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and resets the toolbar title, the cancel button, the hidden right
        // icon and the parent's search and selection views.
        ConferenceContactsMainFragment mainFragment = (ConferenceContactsMainFragment) getParentFragment();
        setActionBarTitle(R.string.im_contact_select);
        mainFragment.showSearchAndSelect();
        setTvLeft(R.string.public_cancel, view -> onBackClick(mainFragment, view));
        showNormalRightIv(false);
        setDividerLineVisibility(false);
    }


    @SuppressLint("ClickableViewAccessibility")
    public void bindIndicator() {
        // Tapping a tab calls selectTab with the tapped index. The pager is also passed to the
        // binding helper.
        BadgeUtils.bindMagicIndicator(activity, magicIndicator, LoginManager.getInstance().getContactTabTitles(), this::selectTab, viewPager);
    }

}
