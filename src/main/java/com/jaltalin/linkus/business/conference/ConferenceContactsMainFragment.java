/*
 * Runs the screen for picking extra conference participants, fed a ConferenceModel in its
 * arguments plus a "from" flag (0 from the info container, 1 from the call container). initData
 * loads the existing members into the SelectedManager singleton and puts a
 * ConferenceContactsFragment in fl_container. Search, organization and prefix screens replace it
 * there on the child back stack, and the bottom avatar strip and OK button mirror SelectedManager.
 * Route and prefix choices set pending prefix/newNumber fields that addContact uses and then
 * clears. Results leave as ActivityResultEvent posts with request code 0, and prefix results come
 * back with code 3; findView must run first because it sets up the views and childFragmentManager.
 */
package com.jaltalin.linkus.business.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import backpress.BackPressable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.organization.CExtSearchFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment;
import com.jaltalin.linkus.business.main.conference.CContactSearchFragment;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.RouteModel;
import com.jaltalin.linkus.model.SelectedModel;

import actionsheet.ActionSheetDialog;

import app.login.ConferenceManager;
import app.login.RouteManager;
import app.selection.SelectedManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;
import event.MultiSelectEvent;

public class ConferenceContactsMainFragment extends BaseFragment implements BackPressable {
    // 来自通话信息界面 还是会议管理界面
    private int fromSource;
    /**
     * Read in findView from the host activity's intent "type"; 12 makes finish and a root back
     * press close the whole activity, while any other value pops the activity's fragment back
     * stack instead.
     */
    private int containerType;

    private LinearLayout searchLayout;
    private HorizontalRecyclerView selectRecycler;
    private CBottomAvatarAdapter bottomAdapter;
    private Button okButton;
    private LinearLayout selectLayout;

    /**
     * Stays null until findView, so initData, openSearch and onBackPressed only work after
     * findView has run.
     */
    private FragmentManager childFragmentManager = null;
    private ConferenceModel conference = null;
    /**
     * Pending route data for the next addContact call; clearPending resets it after every add or
     * duplicate so one contact's prefix never carries over to the next.
     */
    private String prefix = "";
    private String chosenNumber;
    private String newNumber = "";
    /**
     * Set in initData to 9 minus the current member count: 3 existing members give 6, shown as the
     * limit on the OK button; more than 9 members would make it negative.
     */
    private int maxMembers;

    public ConferenceContactsMainFragment(){
        super(R.layout.fragment_conference_main);
    }

    /**
     * Builds an InfoContainerActivity intent with type 12, which findView later reads as
     * containerType, and passes the conference with from = 0 inside a bundle under "data".
     */
    public static void startInInfoContainer(Activity activity, ConferenceModel conference)
    {
        final Intent intent = new Intent(activity, InfoContainerActivity.class);
        intent.putExtra("type", 12);

        final Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putInt("from", 0);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * Removes empty members from the list first, then adds this fragment over fromFragment in
     * call_container with from = 1; because the transaction is on the back stack, popping it also
     * un-hides fromFragment.
     */
    public static void showInCallContainer(Activity activity, ConferenceModel conference, Fragment fromFragment)
    {
        ConferenceManager.getInstance().removeEmptyMembers(conference.getMemberList());
        final Fragment fragment = new ConferenceContactsMainFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = ( (FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.hide(fromFragment);
        transaction.add(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** 完成选择 */
    private void confirmSelection() {
        // Deep copy taken before adding the selections, so the call-container branch can work out
        // which numbers are new.
        final ConferenceModel oldConference = (ConferenceModel) CollectionUtils.deepCopy(conference);

        final List<SelectedModel> selectedModelList = SelectedManager.getInstance().getSelectedModels();
        if (CollectionUtils.isNotEmpty(selectedModelList)) {
            for (SelectedModel selected : selectedModelList) {
                // Item type 0 is stored with member state 2; every other type gets state 3.
                final int state = (selected.getItemType() == 0) ? 2 : 3;
                conference.addMember(state, selected);
            }
        }

        final Intent intent = new Intent();
        // From the info container the whole updated conference goes back; otherwise only the added
        // numbers are sent.
        if (fromSource == 0) {
            intent.putExtra("conference", conference);
            EventBus.getDefault().post(new ActivityResultEvent(0, Activity.RESULT_OK, intent));
        } else {
            // 通话中添加，只返回新增的号码
            final ArrayList<String> numbers = new ArrayList<>();
            final ArrayList<String> oldNumbers = new ArrayList<>();
            for (final ConferenceMemberModel member : conference.getMemberList()) {
                numbers.add(member.getNumber());
            }
            for (final ConferenceMemberModel oldMember : oldConference.getMemberList()) {
                oldNumbers.add(oldMember.getNumber());
            }
            // 剔除已经存在的号码
            numbers.removeAll(oldNumbers);

            if (numbers.size() > 0) {
                intent.putStringArrayListExtra("number", numbers);
                EventBus.getDefault().post(new ActivityResultEvent(0, Activity.RESULT_OK, intent));
            } else {
                EventBus.getDefault().post(new ActivityResultEvent(0, Activity.RESULT_CANCELED, null));
            }
        }
        // finish also clears SelectedManager, so it must come after the selections were read
        // above.
        finish();
    }

    private void initData() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            this.conference = CompatUtils.getSerializableCompat(arguments, "conference", ConferenceModel.class);
        }
        // Missing arguments leave conference null, so both cases close the picker here.
        if(conference == null){
            finish();
            return;
        }

        maxMembers = 9 - conference.getMemberList().size();

        // A conference with no members also closes the picker, but maxMembers was already set
        // above.
        if(!CollectionUtils.isNotEmpty(conference.getMemberList())){
            finish();
            return;
        }

        // 先把会议成员加入选择
        SelectedManager.getInstance().addConferenceMembers(conference);

        final FragmentTransaction transaction = childFragmentManager.beginTransaction();
        final Fragment fragment = new ConferenceContactsFragment();
        // arguments is non-null here, since a null bundle returns above; the same Bundle gets
        // "number" = maxMembers and is handed to the child list.
        arguments.putInt("number", maxMembers);
        fragment.setArguments(arguments);
        transaction.add(R.id.fl_container, fragment);
        // This first entry puts one item on the child back stack, which is why onBackPressed
        // treats a count above 1 as a nested screen.
        transaction.addToBackStack(null);
        transaction.commit();

        refreshSelectedList();
    }

    /**
     * Also wired as CExtSearchFragment's item listener. Items that already belong to the
     * conference, or that share an id with a different number, are ignored; otherwise a tap
     * toggles the item's own number in or out of the selection.
     */
    private void onContactClick(BaseQuickAdapter adapter, View view, int position) {
        final AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        if (SelectedManager.getInstance().isConferenceMemberNumber(item) || SelectedManager.getInstance().hasSameIdDifferentNumber(item))
        {
            return;
        }

        if ( SelectedManager.getInstance().containsSelectedNumber(item)) {
            SelectedManager.getInstance().removeItem(item);
        } else {
            SelectedManager.getInstance().addItem(item, item.getNumber(), "", "");
        }
        notifyAndRefresh();
    }

    private void onRouteClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the route icon react; the same member checks as onContactClick apply before
        // the route list is shown.
        if (view.getId() == R.id.iv_route) {
            final AlphaListItem item = (AlphaListItem) adapter.getItem(position);
            if (SelectedManager.getInstance().isConferenceMemberNumber(item) || SelectedManager.getInstance().hasSameIdDifferentNumber(item))
            {
                return;
            }
            showRouteDialog(item, RouteManager.getInstance().buildRouteList(activity));
        }
    }

    /**
     * If the list is showing, CContactSearchFragment replaces it. Any other child, such as
     * organization screens, gets a CExtSearchFragment that reports clicks back to this fragment's
     * handlers. Both are put on the back stack so Back returns to the previous screen.
     */
    private void openSearch(View view) {
        App.getInstance().setSessionKey("");
        final Fragment visibleFragment = childFragmentManager.findFragmentById(R.id.fl_container);
        if (visibleFragment instanceof ConferenceContactsFragment)
        {
            final Fragment fragment = new CContactSearchFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("data", conference);
            fragment.setArguments(bundle);
            final FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else{
            final CExtSearchFragment fragment = new CExtSearchFragment();
            fragment.setOnItemClickListener(this::onContactClick);
            fragment.setItemChildClickListener(this::onRouteClick);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("data", conference);
            fragment.setArguments(bundle);
            final FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    private void onOkClick(View view) {
        confirmSelection();
    }

    /**
     * Tapping an avatar in the bottom strip removes that selection and refreshes both the strip
     * and listeners.
     */
    private void onAvatarClick(BaseQuickAdapter adapter, View view, int position) {
        final SelectedModel selectedModel = bottomAdapter.getItem(position);
        if (selectedModel != null) {
            SelectedManager.getInstance().removeSelected(selectedModel);
            notifyAndRefresh();
        }
    }

    private void onRouteSelected(RouteModel routeModel, String num, AlphaListItem item, int index) {
        //routeModel得到选择的路由 index是当前是第几个
        if (!"2".equals(routeModel.getCustom())) {
            //前缀转化
            prefix = routeModel.getPrefix();
            // The original number goes to addContact, with the route prefix and SDK-converted
            // number kept in the pending fields.
            newNumber = AppSdk3.getNewNumber(num, routeModel.getPrefix());
            Logger.d("经过sdk调用后新的号码:" + newNumber);
            addContact(item, num);
        } else {
            //隐藏搜索分组view
            hideSearchAndSelect();
            final Bundle bundle = new Bundle();
            bundle.putString("number", num);
            bundle.putSerializable("data", item);
            // from = 3 matches the request code onAgentEvent accepts for prefix results.
            bundle.putInt("from", 3);
            final Fragment fragment = new SettingPrefixDetailFragment();
            fragment.setArguments(bundle);
            final FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * 显示拨出路由设置列表
     *
     * @param routeModelList   路由集合对象
     */
    public void showRouteDialog(AlphaListItem item, List<RouteModel> routeModelList) {
        showRouteDialog(item, routeModelList, item.getNumber());
    }

    private void showRouteDialog(AlphaListItem item, List<RouteModel> routeModelList, String num) {
        // A null or empty route list shows no dialog and adds nothing.
        if (CollectionUtils.isNotEmpty(routeModelList)) {
            final ActionSheetDialog routeDialog = new ActionSheetDialog(activity).createDialog().setCancelable(true).setCanceledOnTouchOutside(true).setTitleRes(R.string.call_prefix);
            int size = routeModelList.size();
            for (int i = 0; i < size; i++) {
                final RouteModel routeModel = routeModelList.get(i);
                String name = routeModel.getName();
                // Only middle entries get ": " between name and prefix; with 3 routes, entries 0
                // and 2 read name+prefix and entry 1 reads "name: prefix". With one route, nothing
                // is added.
                if (i != 0 && i != size - 1){
                    name = name + ": ";
                }
                // The first route always carries the check icon.
                final int checked = (i == 0) ? R.drawable.ic_complete : 0;
                routeDialog.addItemWithClick(name + routeModel.getPrefix(), ActionSheetDialog.SheetTextColor.Blue, checked, (index) -> onRouteSelected(routeModel, num, item, index));

            }
            routeDialog.show();
        }
    }

    @Override
    public void findView(View view) {
        // Clears selections left over from an earlier picker before the conference members are
        // loaded again.
        SelectedManager.getInstance().clear();
        final Intent intent = activity.getIntent();

        searchLayout = view.findViewById(R.id.ll_search_tv);

        selectRecycler = view.findViewById(R.id.rv_select);
        bottomAdapter = new CBottomAvatarAdapter(new ArrayList<>());
        selectRecycler.setAdapter(bottomAdapter);
        okButton = view.findViewById(R.id.btn_ok);
        selectLayout = view.findViewById(R.id.ll_select);

        containerType = intent.getIntExtra("type", -1);

        // Guarded so a second findView call doesn't register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            fromSource = getArguments().getInt("from", 0);
        }

        // Must be set before initData, which adds the first child fragment with it.
        childFragmentManager = getChildFragmentManager();

        // initData may call finish, yet the steps below still run on the same view.
        initData();

        bindListeners();

        // Status bar colours are only changed when hosted in the call container, with a light or
        // dark style chosen by night mode.
        if(activity instanceof CallContainerActivity){
            if (SystemUtils.isNightMode(activity)) {
                StatusBarUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
                StatusBarUtils.setLightStatusBar(activity);
            } else {
                StatusBarUtils.setDarkStatusBar(activity);
            }

        }
    }

    /**
     * Clears selections, then closes the activity for container type 12 or pops one entry from the
     * activity's back stack otherwise.
     */
    public void finish(){
        SelectedManager.getInstance().clear();
        if(containerType == 12){
            activity.finish();
        }
        else{
            activity.getSupportFragmentManager().popBackStack();
        }
    }
    // 显示会议中号码选择弹窗
    protected void showNumberChoice(AlphaListItem item, ExtensionModel extensionModel) {
        final String[] nums = {extensionModel.getExtension(), extensionModel.getMobile()};
        final ActionSheetDialog confNumberChoice = new ActionSheetDialog(activity).createDialog().setCancelable(true).setCanceledOnTouchOutside(true).setTitleRes(R.string.conference_choose_number);
        for (int i = 0; i < nums.length; i++) {

            final String extStr = getString(R.string.contacts_ext) + ": ";
            final String mobileStr = getString(R.string.me_mobile) + ": ";
            final boolean isExtension = (i == 0);
            final String actionName = isExtension ? (extStr + nums[i]) : (mobileStr + nums[i]);
            final int iconRes = isExtension ? 0 : R.drawable.selector_ic_route;
            final ActionSheetDialog.SheetTextColor sheetTextColor = ActionSheetDialog.SheetTextColor.Blue;
            final int index = i;
            confNumberChoice.addItemWithListener(actionName, sheetTextColor, iconRes, new ActionSheetDialog.SheetItemListener() {
                @Override
                public void onSelectItem(int position) {
                    chosenNumber = nums[index];
                    if (!isExtension) {
                        final List<RouteModel> routeModels = RouteManager.getInstance().buildRouteList(activity);
                        showRouteDialog(item, routeModels, nums[index]);
                    }
                }

                @Override
                public void onClickItem(int position) {
                    chosenNumber = nums[index];
                    addContact(item, chosenNumber);
                }
            });

        }
        if (confNumberChoice.getItemCount() > 0) {
            confNumberChoice.show();
        } else {
            addContact(item, chosenNumber);
        }
    }

    // 显示会议中号码拨出路由选择弹窗
    // 入参：item - AlphaListItem信息，routeArr - 路由号码信息
    protected void showRouteChoice(AlphaListItem item, int[] routeTypeArr, String[] routeArr) {
        final ActionSheetDialog routeChoice = new ActionSheetDialog(activity).createDialog().setCancelable(true).setCanceledOnTouchOutside(true).setTitleRes(R.string.conference_choose_number);
        for (int i = 0; i < routeTypeArr.length; i++) {
            final int index = i;

            routeChoice.addItemWithListener(routeArr[i], ActionSheetDialog.SheetTextColor.Blue, R.drawable.selector_ic_route, new ActionSheetDialog.SheetItemListener() {
                @Override
                public void onSelectItem(int position) {
                    Logger.i("点击路由图标");
                    chosenNumber = routeArr[index];
                    final List<RouteModel> routeModels = RouteManager.getInstance().buildRouteList(activity);
                    showRouteDialog(item, routeModels, routeArr[index]);
                }

                @Override
                public void onClickItem(int position) {
                    Logger.i("点击号码");
                    chosenNumber = routeArr[index];
                    addContact(item, chosenNumber);
                }
            });

        }
        if (routeChoice.getItemCount() > 0) {
            routeChoice.show();
        } else {
            addContact(item, chosenNumber);
        }

    }

    /**
     * notifyAndRefresh posts this event itself, so local changes also refresh the strip through
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerMultiSelect(MultiSelectEvent event) {
        refreshSelectedList();
    }

    protected void clearPending() {
        prefix = "";
        chosenNumber = "";
        newNumber = "";
    }

    /**
     * Posts a cancelled result with request code 0 and no data after dropping all selections.
     */
    public void cancelSelection() {
        SelectedManager.getInstance().clear();
        EventBus.getDefault().post(new ActivityResultEvent(0, Activity.RESULT_CANCELED, null));
    }

    /**
     * Example: 2 selected with maxMembers 6 gives the public_ok text followed by "(2/6)". OK stays
     * disabled at zero selections, and the strip scrolls to the newest avatar.
     */
    protected void refreshSelectedList() {
        bottomAdapter.setList(SelectedManager.getInstance().getSelectedModels());
        bottomAdapter.notifyDataSetChanged();
        selectRecycler.scrollToPosition(bottomAdapter.getItemCount() - 1);

        final int selectCount = SelectedManager.getInstance().getSelectedCount();
        final String okText = getString(R.string.public_ok) + "(" + selectCount + "/" + maxMembers + ")";
        okButton.setText(okText);
        okButton.setEnabled(selectCount != 0);
    }

    /**
     * Used when the prefix detail screen opens, so the search bar and selection strip don't show
     * over it.
     */
    protected void hideSearchAndSelect() {
        searchLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
    }

    public void hideSearch() {
        searchLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(ActivityResultEvent event) {
        final int requestCode = event.getRequestCode();
        final int resultCode = event.getResultCode();
        final Intent data = event.getData();
        // Only successful code-3 results count. The "number" extra is taken as the prefix and
        // "data" as the item; the item's own number is then converted and added.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            prefix = data.getStringExtra("number");
            final AlphaListItem item = CompatUtils.getSerializableExtraCompat(data, "data", AlphaListItem.class);
            final String number = item.getNumber();
            newNumber = AppSdk3.getNewNumber(number, prefix);
            addContact(item, number);
        }
    }

    @Override
    public boolean onBackPressed() {

        Logger.i("ConferenceContactsMainFragment onBackPressed");
        // With nested screens open, an organization detail screen handles its own navigation
        // through goBack, and anything else is popped. At the root the picker cancels and closes;
        // Back is always consumed.
        if (childFragmentManager.getBackStackEntryCount() > 1) {
            Fragment fragment = childFragmentManager.findFragmentById(R.id.fl_container);
            if(fragment instanceof COrganizationDetailFragment){
                ((COrganizationDetailFragment)fragment).goBack();
            }
            else{
                childFragmentManager.popBackStack();
            }
        } else {
            cancelSelection();
            if(containerType == 12){
                activity.finish();
            }
            else{
                activity.getSupportFragmentManager().popBackStack();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView.
        EventBus.getDefault().unregister(this);
    }

    // 更新并刷新界面
    protected void notifyAndRefresh() {
        EventBus.getDefault().post(new MultiSelectEvent());
        refreshSelectedList();
    }

    // 添加联系人
    protected void addContact(AlphaListItem item, String number) {
        if (conference == null) {
            conference = new ConferenceModel();
        }

        if (SelectedManager.getInstance().hasNumber(number)) {
            clearPending();
            showToast(R.string.conference_contact_duplicate);
            return;
        }

        SelectedManager.getInstance().addItem(item, number, prefix, newNumber);

        notifyAndRefresh();
        clearPending();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        searchLayout.setOnClickListener(this::openSearch);
        okButton.setOnClickListener(this::onOkClick);
        bottomAdapter.setOnItemClickListener(this::onAvatarClick);
    }

    /**
     * Reverses hideSearchAndSelect.
     */
    public void showSearchAndSelect() {
        searchLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.VISIBLE);
    }

    public void showSelectBar(){
        selectLayout.setVisibility(View.VISIBLE);
    }
}
