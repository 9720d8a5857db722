/*
 * Dial screen that switches between a call tab list and a search result list depending on the dial
 * pad input. Dial pad changes reach onNumberChanged, which attaches CallTabFragment when the input
 * is empty and otherwise DialResultFragment, fed the filtered digits. Both are kept in the child
 * fragment manager by tag and swapped by detach and attach. The dial button dials, refills the
 * last number, or reopens the folded pad, whose state lives in dialPadShown and is animated by the
 * MotionLayout. findView must run before any method that uses callTabFragment or the views, and
 * onResume and onPause limit EventBus delivery to the resumed period.
 */
package com.jaltalin.linkus.business.main.dial;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.CrossFadeImageView;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ExternalModel;

import app.blur.CallDialogs;
import app.contacts.pseries.ContactsManager;
import app.holder.FeatureManager;
import app.login.CallLogManager;
import app.login.CallManager;
import app.support.AppManager;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.CallLogRefreshEvent;
import event.CallStartingEvent;

/**
 * 拨号界面：包含拨号键盘和搜索结果列表
 */
public class CallFragment extends BaseTabFragment {
    private DialPadLayout dialPadLayout;
    private MotionLayout motionLayout;
    private ClickImageView addContactsButton;
    private ClickImageView foldButton;
    private CrossFadeImageView dialCallImage;
    private FrameLayout tabContentLayout;
    private FragmentManager childFragmentManager;

    /**
     * Mirrors the MotionLayout state: true at the start state, where the pad is shown.
     */
    private boolean dialPadShown = true;

    private String currentNumber;  // 当前输入的号码

    /**
     * Both child fragments are cached here and also found by tag, so instances restored by the
     * fragment manager are reused rather than duplicated.
     */
    private CallTabFragment callTabFragment;
    private DialResultFragment dialResultFragment;

    public CallFragment() {
        super(R.layout.fragment_call);
    }

    /**
     * 显示搜索结果Fragment（DialResultFragment）
     */
    private void showSearchResult() {

        // Skipping when the results are already resumed avoids a transaction on every keystroke
        // while they are on screen.
        if (dialResultFragment != null && dialResultFragment.isResumed()) return;

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        detachFragments(fragmentTransaction);

        if (dialResultFragment == null) {
            // After recreation the field is null, but the manager may still hold the fragment
            // under its tag.
            dialResultFragment = (DialResultFragment) childFragmentManager.findFragmentByTag("CALL_SEARCH");
        }
        if (dialResultFragment == null) {
            dialResultFragment = new DialResultFragment();
            fragmentTransaction.add(R.id.tab_call_content, dialResultFragment, "CALL_SEARCH");
        } else {
            dialResultFragment = (DialResultFragment) childFragmentManager.findFragmentByTag("CALL_SEARCH");
            fragmentTransaction.attach(dialResultFragment);
        }

        // Committing now rather than asynchronously lets onNumberChanged call setDialNumber on the
        // fragment right after this returns.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 显示或隐藏拨号键盘（带动画）
     */
    private void setDialPadVisible(boolean visible) {

        // This guard stops a repeated call from replaying the transition.
        if (dialPadShown == visible) return;
        dialPadShown = visible;
        if (visible) {
            motionLayout.transitionToStart();
        } else {
            motionLayout.transitionToEnd();
        }
    }

    /**
     * detach 掉尚未 detach 的子 Fragment（搜索结果和 Tab 列表）
     */
    private void detachFragments(FragmentTransaction fragmentTransaction) {

        // Both fragments are detached, including the one about to be shown; the caller reattaches
        // it in the same transaction.
        if (dialResultFragment != null && !dialResultFragment.isDetached()) {
            fragmentTransaction.detach(dialResultFragment);
        }
        if (callTabFragment != null && !callTabFragment.isDetached()) {
            fragmentTransaction.detach(callTabFragment);
        }
    }

    /**
     * 取消按钮点击，清除输入号码
     */
    private void clearInputNumber(View view) {

        // Setting an empty input triggers onNumberChanged through the dial pad callback, which
        // brings back the call tab.
        dialPadLayout.setInputNumber("");
    }


    /**
     * 当拨号键盘输入变化回调
     */
    private void onNumberChanged(String number) {
        currentNumber = number;

        if (TextUtils.isEmpty(number)) {
            // 无输入，显示主Tab列表
            addContactsButton.setVisibility(View.GONE);
            // Clearing the input restores the main title and hides the add button before the tab
            // list is shown.
            setMainActionBarTitle(R.string.calls_navgationbar_title);

            showCallTab();
        } else {
            // 有输入，显示搜索结果界面
            addContactsButton.setVisibility(View.VISIBLE);
            setActionBarTitle(R.string.cdr_search_result);
            setTvLeft(R.string.public_cancel, this::clearInputNumber);

            showSearchResult();

            // Only the characters matching the pattern are passed to the results list, while
            // currentNumber keeps the raw text.
            String digit = RegexUtils.filterByPattern(currentNumber, "[0-9+*#]*");
            if (dialResultFragment != null)
                dialResultFragment.setDialNumber(digit);
        }
    }

    /**
     * 点击添加联系人按钮，弹出选择窗
     */
    private void onAddContactsClick(View view) {

        // The chooser between contacts and mobile appears only when contacts are enabled and
        // feature 5 is on; otherwise the dialog goes straight to the mobile target.
        boolean isSupport = ContactsManager.getInstance().isContactsEnabled() && FeatureManager.getInstance().isEnabled(5);
        if (isSupport) {
            showAddSelectDialog(currentNumber);
        } else {
            showAddContactDialog(currentNumber, true);
        }
    }

    /**
     * 点击拨号按钮（音频拨号）
     */
    private void onDialClick(View view) {

        // When the alternate image alpha is exactly 1, the button only reopens the pad and does
        // not dial.
        if (dialCallImage.getAltSrcAlpha() == 1) {
            setDialPadVisible(true);
        } else {
            Editable editable = dialPadLayout.getTabDialInputTv().getText();

            // Empty input fills the pad with the last outgoing number, or else the number of the
            // first call log entry, without dialing; a second tap then dials it.
            if (editable != null && TextUtils.isEmpty(editable.toString().trim())) {
                // 没有输入号码，尝试填充上一次拨号号码
                String lastNumber = AppManager.getLastCallOutNumber(activity);
                if (!TextUtils.isEmpty(lastNumber)) {
                    dialPadLayout.setInputNumber(lastNumber);
                } else if (CollectionUtils.isNotEmpty(CallLogManager.getInstance().getCallLogs())) {
                    CallLogModel callLog = CallLogManager.getInstance().getCallLogs().get(0);
                    String digit = callLog.getNumber();
                    dialPadLayout.setInputNumber(digit);
                }
            } else {
                // Dials the filtered form of currentNumber, with a display name looked up for it.
                String digit = RegexUtils.filterByPattern(currentNumber, "[0-9+*#]*");
                CallManager.getInstance().dialAudio(activity, digit, AppManager.getDisplayName(digit));
            }
        }
    }

    /**
     * 长按拨号按钮
     */
    private boolean onDialLongClick(View view) {

        // Same pad check as in onDialClick.
        if (dialCallImage.getAltSrcAlpha() == 1) {
            setDialPadVisible(true);
        } else {
            // A long press with empty input does nothing. With input, it dials directly only if
            // the number has call logs, and otherwise opens the dial dialog.
            if (!TextUtils.isEmpty(currentNumber)) {
                String digit = RegexUtils.filterByPattern(currentNumber, "[0-9+*#]*");
                if (AppManager.hasCallLogs(digit)) {
                    CallManager.getInstance().dialAudio(activity, digit, AppManager.getDisplayName(digit));
                } else {
                    CallDialogs.dial(activity, digit, AppManager.getDisplayName(digit));
                }
            }
        }

        // Returning true consumes the long press, so the click handler does not also run on
        // release.
        return true;
    }

    /**
     * 折叠按钮点击，隐藏拨号键盘
     */
    private void onFoldClick(View view) {
        setDialPadVisible(false);
    }

    /**
     * 添加到已有联系人
     *
     * @param toMobile 是否添加到移动端，否则添加到联系人
     */
    private void onAddToExisting(AlertDialog alertDialog, boolean toMobile, String number, View eventView) {

        // Each dialog handler dismisses first so the dialog does not stay over the next screen.
        alertDialog.dismiss();

        if (toMobile)
            AddToMobileActivity.start(activity, number);
        else
            AddToContactsActivity.start(activity, number);
    }

    /**
     * 创建新联系人
     *
     * @param toMobile 是否添加到移动端，否则添加到联系人
     */
    private void onCreateNewContact(AlertDialog alertDialog, boolean toMobile, String number, View eventView) {

        alertDialog.dismiss();

        if (toMobile) {
            // The mobile path passes an empty string as the third argument.
            SystemUtils.addMobileContact(activity, number, "");
        } else {
            CreateContactActivity.startFromExternal(activity, new ExternalModel(number));
            Logger.logInfo("点击添加到联系人!!!");
        }
    }

    /**
     * 添加号码弹窗中，选择“添加到移动端”
     */
    private void onAddToMobileSelected(AlertDialog alertDialog, String number, View eventView) {
        alertDialog.dismiss();

        // The chooser picks the target, then the second dialog picks an existing contact or a new
        // one.
        showAddContactDialog(number, true);
    }

    /**
     * 添加号码弹窗中，选择“添加到联系人”
     */
    private void onAddToContactsSelected(AlertDialog alertDialog, String number, View eventView) {
        alertDialog.dismiss();

        showAddContactDialog(number, false);
    }

    /**
     * 显示添加联系人方式选择对话框（添加到联系人 or 创建新联系人）
     */
    private void showAddContactDialog(String number, boolean toMobile) {

        // Inflating with the content layout as parent but not attached gives the view its layout
        // parameters without adding it to that layout.
        View view = getLayoutInflater().inflate(R.layout.layout_add_contact, tabContentLayout, false);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(view);

        // The listeners are bound after show and capture this dialog and number, so each handler
        // can dismiss it.
        alertDialog.show();

        // 添加到已有联系人
        view.findViewById(R.id.add_to_tv)
                .setOnClickListener(v -> onAddToExisting(alertDialog, toMobile, number, v));
        // 创建新联系人
        view.findViewById(R.id.add_new_tv)
                .setOnClickListener(v -> onCreateNewContact(alertDialog, toMobile, number, v));
    }

    /**
     * 显示选择添加对象弹窗（添加到联系人 or 移动端）
     */
    private void showAddSelectDialog(String number) {

        View view = getLayoutInflater().inflate(R.layout.layout_add_select, tabContentLayout, false);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(view);

        alertDialog.show();

        // 添加到移动端
        view.findViewById(R.id.tv_add2mobile)
                .setOnClickListener(v -> onAddToMobileSelected(alertDialog, number, v));
        // 添加到联系人
        view.findViewById(R.id.tv_add2contacts)
                .setOnClickListener(v -> onAddToContactsSelected(alertDialog, number, v));
    }

    private void showCallTab() {

        // Mirror of showSearchResult for the tab list, under the tag CALL_TAB.
        if (callTabFragment != null && callTabFragment.isResumed()) return;

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        detachFragments(fragmentTransaction);

        if (callTabFragment == null) {
            callTabFragment = (CallTabFragment) childFragmentManager.findFragmentByTag("CALL_TAB");
        }
        if (callTabFragment == null) {
            callTabFragment = new CallTabFragment();
            fragmentTransaction.add(R.id.tab_call_content, callTabFragment, "CALL_TAB");
        } else {
            callTabFragment = (CallTabFragment) childFragmentManager.findFragmentByTag("CALL_TAB");
            fragmentTransaction.attach(callTabFragment);
        }

        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public void findView(View mainView) {
        dialPadLayout = mainView.findViewById(R.id.dial_pad_layout);

        motionLayout = mainView.findViewById(R.id.motionLayout);
        addContactsButton = mainView.findViewById(R.id.dial_add_contacts);
        foldButton = mainView.findViewById(R.id.dial_pad_fold);

        dialCallImage = mainView.findViewById(R.id.tab_dial_call_iv);

        tabContentLayout = mainView.findViewById(R.id.tab_call_content);

        // The child manager must be set before showCallTab, which uses it.
        childFragmentManager = getChildFragmentManager();

        showCallTab();
        bindListeners();

        // The field can be dereferenced here because showCallTab has just committed synchronously
        // and set it.
        this.callTabFragment.setCurrentPosition(0);
    }

    /**
     * Valid only after findView has set callTabFragment.
     */
    public int getCallTabIndex() {
        return callTabFragment.getCurrentPosition();
    }

    /**
     * Sticky, so a call start posted while this fragment is unregistered is delivered on the next
     * onResume. Removing the event stops it being delivered again at later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerClearNumber(CallStartingEvent callStartingEvent) {
        EventBus.getDefault().removeStickyEvent(callStartingEvent);
        if (dialPadLayout != null)
            dialPadLayout.setInputNumber("");
    }

    /**
     * A call log refresh folds the dial pad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerToggleDialPad(CallLogRefreshEvent callLogRefreshEvent) {

        setDialPadVisible(false);
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    /**
     * Does nothing before findView has created the tab fragment.
     */
    public void updateCallTab(int position) {
        if (this.callTabFragment != null) {
            callTabFragment.selectTab(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialPadLayout != null)
            dialPadLayout.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume limits event handling to the resumed
        // period.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        dialPadLayout.setDialPadCallBack(neumberChanged -> onNumberChanged(neumberChanged));

        // 拨号键盘界面“添加到联系人”按钮
        addContactsButton.setOnClickListener(this::onAddContactsClick);

        // 拨号按钮
        dialCallImage.setOnClickListener(this::onDialClick);
        dialCallImage.setOnLongClickListener(this::onDialLongClick);

        // 折叠按钮
        foldButton.setOnClickListener(this::onFoldClick);
    }

    /**
     * currentNumber is set at once, but the pad text is set only after a 500 ms background wait.
     */
    public void setInputNumberDelayed(String number) {
        currentNumber = number;
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    //noinspection BusyWait
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The view may be gone by the time the wait ends.
                if (dialPadLayout != null) {
                    dialPadLayout.setInputNumber(number);
                }
            }
        }.executeParallel();
    }
}
