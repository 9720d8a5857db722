/*
 * Lets the user pick a contact during a call and then sends the current call to the chosen number.
 * findView reads the "type" argument into callType, fills a ViewPager2 with directory tabs, and
 * wires each tab's item clicks to a handler. A handler settles on one number, either directly or
 * through an action sheet when there are several. The number is then dialed through CallManager or
 * through callWithRoutes, which lets the user pick an outbound route first. CallManager makes a
 * multiparty call when conference mode is on and transfers the call otherwise. Follow-up pages are
 * added to call_container on the back stack, so Back and Cancel return here by popping them.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.RouteModel;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import actionsheet.ActionSheetDialog;

import net.lucode.hackware.magicindicator.MagicIndicator;

import app.login.LoginManager;
import app.login.CallManager;
import app.login.RouteManager;

import app.contacts.pseries.ContactsManager;

import app.directory.OrganizationManager;

/**
 * Expects an activity with a call_container view. Every dial path passes callType == 0 as
 * isMainConference, so only type 0 marks a transfer as the main conference one.
 */
public class InCallContactFragment extends BaseFragment {

    private MagicIndicator magicIndicator;
    private ViewPager2 viewPager;
    private LinearLayout searchContainer;
    /**
     * Copied from the "type" argument in findView, and 0 when the argument is absent. openSearch
     * forwards it unchanged to the search page.
     */
    private int callType;

    public InCallContactFragment() {
        super(R.layout.fragment_incall_contact);
    }

    /**
     * Builds one sheet item per route from RouteManager, and picking an item hands that route, the
     * number and the item index to callByRoute. With no routes at all, the bare number is dialed
     * at once with an empty name and an empty prefix.
     */
    private void callWithRoutes(String number, boolean isMainConference) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity)
                .createDialog()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitleRes(R.string.call_prefix);
        List<RouteModel> buildRouteList = RouteManager.getInstance().buildRouteList(activity);
        if (CollectionUtils.isNotEmpty(buildRouteList)) {
            int routeCount = buildRouteList.size();
            for (int i = 0; i < routeCount; i++) {
                RouteModel routeModel = buildRouteList.get(i);
                String routeName = routeModel.getName();
                // Only middle entries get the ": " separator. With routes A, B and C carrying
                // prefix 9, the labels read "A9", "B: 9" and "C9". A single route is both first
                // and last, so it gets no separator.
                if (i != 0 && i != routeCount - 1) {
                    routeName = routeName + ": ";
                }
                // Only the first route shows the ic_complete icon, and 0 means the item has no
                // icon.
                int drawable = i == 0 ? R.drawable.ic_complete : 0;
                actionSheetDialog.addItemWithClick(routeName + routeModel.getPrefix(), ActionSheetDialog.SheetTextColor.Blue, drawable, which -> {
                    callByRoute(routeModel, number, isMainConference, which);
                });
            }
            // The sheet is shown only when at least one item was actually added.
            if (actionSheetDialog.getItemCount() > 0) {
                actionSheetDialog.show();
            }
        } else {
            // Fallback with no routes: a multiparty call in conference mode, a transfer otherwise.
            if (CallManager.getInstance().isConferenceMode()) {
                CallManager.getInstance().makeMultipartyCall(number, "", "", activity);
            } else {
                CallManager.getInstance().transferCallTo(activity, number, "", "", isMainConference);
            }
        }
    }

    /**
     * Hides this fragment instead of removing it, so its tabs keep their state while the target
     * page is on top. Popping the entry shows this fragment again, which triggers
     * onHiddenChanged(false).
     */
    private void showFragment(Fragment target, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        target.setArguments(args);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        tr.hide(this);
        tr.add(R.id.call_container, target);
        tr.addToBackStack(null);
        tr.commit();
    }

    /**
     * Offers the extension at index 0, with no icon, and the mobile at index 1, with the route
     * icon. onSelectItem ignores the extension and sends the mobile through callWithRoutes.
     * onClickItem dials the chosen number directly, as a multiparty call in conference mode and as
     * a transfer otherwise.
     */
    private void showExtensionNumbers(ExtensionModel model) {
        String[] numbers = new String[]{model.getExtension(), model.getMobile()};
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity).createDialog()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitleRes(R.string.conference_choose_number);
        for (int i = 0; i < numbers.length; i++) {
            String isExt = getString(R.string.contacts_ext) + ":";
            String isMobile = getString(R.string.me_mobile) + ":";
            boolean isExtension = i == 0;
            String text = isExtension ? isExt + numbers[i] : isMobile + numbers[i];
            int drawableLeft = isExtension ? 0 : R.drawable.selector_ic_route;
            // The loop index is copied into an effectively final local so that the anonymous
            // listener can capture it.
            int finalI = i;
            actionSheetDialog.addItemWithListener(text, ActionSheetDialog.SheetTextColor.Blue, drawableLeft, new ActionSheetDialog.SheetItemListener() {

                @Override
                public void onSelectItem(int which) {
                    String num = numbers[finalI];
                    if (isExtension) {
                        return;
                    } else {
                        callWithRoutes(num, callType == 0);
                    }
                }

                @Override
                public void onClickItem(int which) {
                    String num = numbers[finalI];
                    if (CallManager.getInstance().isConferenceMode()) {
                        CallManager.getInstance().makeMultipartyCall(num, "", "", activity);
                    } else {
                        CallManager.getInstance().transferCallTo(activity, num, "", "", callType == 0);
                    }
                }
            });
        }
        if (actionSheetDialog.getItemCount() > 0) {
            actionSheetDialog.show();
        }
    }

    /**
     * The item count comes from numberKeyArray.length, but labels and numbers are read from
     * numberStrArray. So numberStrArray must hold at least that many entries, and the key values
     * themselves are never read. The two callbacks split the same way as in showExtensionNumbers:
     * onSelectItem goes through route selection and onClickItem dials directly.
     */
    private void showNumberChooser(int[] numberKeyArray, String[] numberStrArray) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity).createDialog()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitleRes(R.string.conference_choose_number);
        for (int i = 0; i < numberKeyArray.length; i++) {
            int finalI = i;
            String text = numberStrArray[i];
            actionSheetDialog.addItemWithListener(text, ActionSheetDialog.SheetTextColor.Blue, R.drawable.selector_ic_route, new ActionSheetDialog.SheetItemListener() {

                @Override
                public void onSelectItem(int which) {
                    String num = numberStrArray[finalI];
                    {
                        callWithRoutes(num, callType == 0);
                    }
                }

                @Override
                public void onClickItem(int which) {
                    String num = numberStrArray[finalI];
                    if (CallManager.getInstance().isConferenceMode()) {
                        CallManager.getInstance().makeMultipartyCall(num, "", "", activity);
                    } else {
                        CallManager.getInstance().transferCallTo(activity, num, "", "", callType == 0);
                    }
                }
            });
        }
        if (actionSheetDialog.getItemCount() > 0) {
            actionSheetDialog.show();
        }
    }

    private void onExtensionItemClick(BaseQuickAdapter adapter, View view, int position) {
        callExtension(adapter, position);
    }

    /**
     * Rows that are not AlphaListItem are ignored. A null or empty number list is logged and
     * dropped, one number goes straight to callWithRoutes, and two or more numbers open the
     * chooser.
     */
    private void onMobileContactItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) return;

        MobileContactModel model = (MobileContactModel) ((AlphaListItem) item).getData();
        String[] numberStrArray = model.getNumberStrArray();
        int[] numberKeyArray = model.getNumberKeyArray();

        if (numberStrArray == null || numberStrArray.length == 0) {
            Logger.log("InCallContactFragment setListener() numberStrArray为空或者长度为0 --");
            return;
        }

        if (numberStrArray.length == 1) {
            String number = numberStrArray[0];
            callWithRoutes(number, callType == 0);
        } else {
            showNumberChooser(numberKeyArray, numberStrArray);
        }
    }

    private void onContactItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) return;

        // The numbers come from the stored contact that ContactsManager looks up by id and
        // contacts type, not from the list row itself.
        ContactsModel model = (ContactsModel) ((AlphaListItem) item).getData();
        String[] numberArray = ContactNumberUtils.getNumbers(ContactsManager.getInstance().getContactByPosition(model.getId(), model.getContactsType()));

        // An empty array matches neither branch, so tapping a contact without numbers does
        // nothing.
        if (numberArray.length == 1) {
            String number = numberArray[0];
            callWithRoutes(number, callType == 0);
        } else if (numberArray.length > 1) {
            // This array only sets the chooser's item count to the number of numbers; its contents
            // are never used.
            int[] numberKeyArray = new int[numberArray.length];
            showNumberChooser(numberKeyArray, numberArray);
        }
    }

    /**
     * Installed by onHiddenChanged once this page is visible again. It pops the back stack exactly
     * as onCancelClick does.
     */
    private void onBackClick(View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void onCancelClick(View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void openSearch(View view) {
        showFragment(new P2PContactSearchFragment(), callType);
    }

    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Any custom value other than "1" and "2" dials the number and the prefix as separate values.
     * The transfer and multiparty calls take name and prefix in opposite argument order, so the
     * two calls must be kept as written.
     */
    private void callByRoute(RouteModel model, String number, boolean isMainConference, int index) {
        // custom "2": the prefix has to be edited on a separate page before dialing
        if (!model.getCustom().equals("2")) {
            String prefix = model.getPrefix();
            String name = model.getName();
            // Custom "1" folds the prefix into the number. For example, prefix "9" and number
            // "1001" dial "91001" with an empty prefix.
            if (model.getCustom().equals("1")) {
                number = prefix + number;
                prefix = "";
            }
            if (CallManager.getInstance().isConferenceMode()) {
                CallManager.getInstance().makeMultipartyCall(number, name, prefix, activity);
            } else {
                CallManager.getInstance().transferCallTo(activity, number, prefix, name, isMainConference);
            }
        } else {
            // The prefix page opens only when the activity is a BaseActivity; otherwise the pick
            // does nothing. In conference mode "from" is 6. Otherwise "from" is 2, and "type"
            // carries isMainConference.
            if (activity instanceof BaseActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                if (CallManager.getInstance().isConferenceMode()) {
                    bundle.putInt("from", 6);
                } else {
                    bundle.putInt("from", 2);
                    bundle.putBoolean("type", isMainConference);
                }
                Fragment fragment = new SettingPrefixDetailFragment();
                fragment.setArguments(bundle);
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction tr = fm.beginTransaction();
                tr.hide(this);
                tr.add(R.id.call_container, fragment);
                tr.addToBackStack(null);
                tr.commit();
            }
        }
    }

    /**
     * An extension without a mobile number is dialed straight away. One with a mobile number opens
     * the two-number sheet.
     */
    private void callExtension(BaseQuickAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) return;

        ExtensionModel model = (ExtensionModel) ((AlphaListItem) item).getData();
        if (TextUtils.isEmpty(model.getMobile())) {
            if (CallManager.getInstance().isConferenceMode()) {
                CallManager.getInstance().makeMultipartyCall(model.getExtension(), "", "", activity);
            } else {
                CallManager.getInstance().transferCallTo(activity, model.getExtension(), "", "", callType == 0);
            }
        } else {
            showExtensionNumbers(model);
        }
    }

    /**
     * Must run after the fields are found and the ViewPager2 adapter is set, because the indicator
     * is bound to viewPager and switches pages through selectTab. The tab titles come from
     * LoginManager, not from the list that createTabFragments builds.
     */
    private void initActionBar() {
        setActionBarTitle(R.string.im_contact_select);
        setTvLeft(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);
        searchContainer.setOnClickListener(this::openSearch);
        BadgeUtils.initIndicator(
                activity, magicIndicator,
                LoginManager.getInstance().getContactTabTitles(),
                this::selectTab, viewPager
        );
    }

    /**
     * Finds the views, reads callType, builds the tab pages and then sets up the action bar and
     * the status bar colours for day or night mode.
     */
    @Override
    public void findView(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        searchContainer = view.findViewById(R.id.ll_search_tv);
        magicIndicator = view.findViewById(R.id.magic_indicator);

        // Turns off ViewPager2's own saving and restoring of its state, such as the current page,
        // with the view hierarchy.
        viewPager.setSaveEnabled(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            callType = arguments.getInt("type", 0);
        }

        List<BaseTabFragment> tabFragments = createTabFragments();

        // The adapter is given the fragment list built above, and the tab order is fixed at this
        // point.
        BaseFragmentStateAdapter adapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(adapter);

        initActionBar();
        if (SystemUtils.isNightMode(this.activity)) {
            StatusBarUtils.setColor(this.activity, ContextCompat.getColor(this.activity, R.color.toolbar_background), 1);
            StatusBarUtils.setDarkMode(this.activity);
        } else {
            StatusBarUtils.setLightMode(this.activity);
        }
    }

    /**
     * Re-applies the title, the Cancel button and the hidden right icon each time this fragment
     * becomes visible again. This happens, for example, after a page added by showFragment or
     * callByRoute is popped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setActionBarTitle(R.string.im_contact_select);
            setTvLeft(R.string.public_cancel, this::onBackClick);
            showNormalRightIv(false);
            setDividerLineVisibility(false);
        }
    }

    /**
     * Produces two or three tabs. The first is either the organization tree or the flat extension
     * list, the mobile contacts tab always follows, and the contacts tab comes last when
     * ContactsManager has contacts enabled.
     */
    public List<BaseTabFragment> createTabFragments() {
        List<BaseTabFragment> tabs = new ArrayList<>();

        // One bundle is shared by the extension, mobile and contacts tabs. It stays empty in the
        // organization branch and holds select_type 0 otherwise.
        Bundle bundle = new Bundle();

        if (LoginManager.getInstance().isOrganizationEnabled()) {
            OrganizationFragment organizationFragment = new OrganizationFragment(true);
            // The organization tab receives this fragment's own arguments, including "type".
            organizationFragment.setArguments(getArguments());

            tabs.add(organizationFragment);

            organizationFragment.setOnItemClickListener(new NoDoubleClickListener2() {
                @Override
                protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Casts the row without checking, so every row in this list must be an
                    // AlphaListItem. Type 0 is dialed at once, type 11 opens a node's detail page,
                    // and type 12 opens the favorites page.
                    AlphaListItem listItem = (AlphaListItem) adapter.getItem(position);
                    // 0: extension, 11: organization node, 12: favorites
                    if (listItem.getType() == 0) {
                        callExtension(adapter, position);
                    } else if (listItem.getType() == 11) {
                        OrganizationModel key = (OrganizationModel) listItem.getData();
                        // The node's path is loaded before the detail page is created, and the
                        // back stack entry is named after the resulting current path.
                        OrganizationManager.getInstance().loadPathOf(key.getId());
                        OrganizationDetailFragment fragment = new OrganizationDetailFragment();

                        // Both the detail page and the favorites page send their row clicks back
                        // into callExtension.
                        fragment.setOnItemClickListener((adapter1, view1, position1) -> onExtensionClick(adapter1, view1, position1));
                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        // replace, not hide plus add, so whatever occupies call_container is
                        // removed until this entry is popped.
                        transaction.replace(R.id.call_container, fragment);
                        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentPath());
                        transaction.commit();
                    } else if (listItem.getType() == 12) {
                        // The organization path is reset to the root first, so the back stack
                        // entry for favorites is named after the root path.
                        OrganizationManager.getInstance().resetToRoot();
                        SortListFragment fragment = new FavoriteFragment();
                        fragment.setSelectionListener((adapter1, view1, position1) -> onCallClick(adapter1, view1, position1));
                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.call_container, fragment);
                        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentPath());
                        transaction.commit();
                    }
                }

                private void onExtensionClick(BaseQuickAdapter adapter, View view, int position) {
                    callExtension(adapter, position);
                }

                private void onCallClick(BaseQuickAdapter adapter, View view, int position) {
                    callExtension(adapter, position);
                }
            });

        } else {
            // Used when the organization feature is off, with select_type 0 in its arguments.
            ExtensionFragment extFragment = new ExtensionFragment();
            bundle.putInt("select_type", 0);
            extFragment.setArguments(bundle);
            extFragment.setSelectionListener((adapter, view, position) -> onExtensionItemClick(adapter, view, position));

            tabs.add(extFragment);
        }

        MobileContactFragment mobileContactFragment = new MobileContactFragment();
        mobileContactFragment.setArguments(bundle);
        mobileContactFragment.setSelectionListener((adapter, view, position) -> onMobileContactItemClick(adapter, view, position));

        tabs.add(mobileContactFragment);
        if (ContactsManager.getInstance().isContactsEnabled()) {
            ContactsFragment contactsFragment = new ContactsFragment();
            contactsFragment.setArguments(bundle);
            contactsFragment.setSelectionListener((adapter, view, position) -> onContactItemClick(adapter, view, position));

            tabs.add(contactsFragment);
        }
        return tabs;
    }
}
