/*
 * Shows a one-to-one chat screen: it builds an ImFragment for the P2P session, titles the toolbar
 * from the cached extension model and user info, and offers a call button and a menu button.
 * findView registers the activity on EventBus and, through initData, with the user-info,
 * custom-notification, contact and online-state observers; onDestroy removes the same set. Every
 * change notification ends in requestBuddyInfo, which re-titles the bar and refreshes the
 * fragment. Custom notifications with id 1 swap the title for a typing hint for about three
 * seconds, but only while the screen is resumed. The static launchers build the intent extras that
 * fragment() forwards to the fragment.
 */
package com.jaltalin.linkus.im.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.model.contact.ContactChangedObserver;
import com.jaltalin.linkus.im.api.model.main.OnlineStateChangeObserver;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.api.model.user.UserInfoObserver;
import com.jaltalin.linkus.im.business.session.fragment.ImFragment;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.impl.NimUIKitImpl;
import com.jaltalin.linkus.im.session.activity.MessageInfoActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.popup.call.im.ImCallPopupView;
import com.jaltalin.linkus.widget.popup.call.im.CallMenuItem;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.login.CallManager;
import app.login.LoginManager;
import app.directory.ExtensionStatusManager;
import app.support.AppManager;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

/**
 * 点对点聊天界面
 * <p/>
 */
public class P2PImActivity extends BaseImActivity {

    /**
     * Assigned in fragment(); requestBuddyInfo dereferences it, so it must be set before any
     * observer or EventBus event reaches this screen.
     */
    private ImFragment fragment;

    private UserInfoObserver uinfoObserver;

    /**
     * At most one typing timer exists at a time; it is reset to null when the timer finishes or is
     * cancelled, which lets the next typing notification start a new one.
     */
    private BackgroundTask<Void, Void, Void> typingTask;

    /**
     * True from onResume until onStop; showCommandMessage ignores typing notifications while it is
     * false. onPause does not clear it.
     */
    private boolean isResume = false;

    public P2PImActivity() {
        super(R.layout.nim_message_activity);
    }

    @Override
    public void findView() {
        super.findView();
        // findView also runs from onNewIntent, and EventBus throws if the same subscriber
        // registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reruns on every new intent, so the title, online state and observer registrations are
        // applied again for the current session.
        initData();
    }

    private void initData() {
        setDoubleRightIv(R.drawable.ic_toolbar_call, view -> {
            call();
        }, R.drawable.ic_toolbar_menu, view -> {
            showMenu();
        });

        requestBuddyInfo();
        displayOnlineState();

        registerObservers(true);
        registerOnlineStateChangeListener(true);
    }

    @Override
    protected ImFragment fragment() {
        // The fragment receives all intent extras plus "type" set to P2P; when the intent has no
        // extras it gets no arguments at all.
        fragment = new ImFragment();
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            arguments.putSerializable("type", SessionTypeEnum.P2P);
            fragment.setArguments(arguments);
        }

        fragment.setContainerId(R.id.message_fragment_container);

        return fragment;
    }

    /**
     * 点击显示菜单
     */
    private void showMenu() {
        // Opens the session detail screen using the sessionId and recentContact held by the base
        // activity.
        MessageInfoActivity.startActivity(P2PImActivity.this, sessionId, recentContact);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Any extension change re-titles the bar and refreshes the message list.
        requestBuddyInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("P2PMessageActivity onActivityResult" + requestCode + "," + resultCode);
        // Request code 123 with RESULT_OK closes the chat; every other result is passed to the
        // base class.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        registerObservers(false);
        registerOnlineStateChangeListener(false);

        // Asks a running typing timer to stop so it does not re-title the screen later.
        if (typingTask != null && !typingTask.isCancelled()) {
            typingTask.cancel(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent first means findView and later getIntent calls read the new
        // session's extras.
        setIntent(intent);
        findView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Extension status is observed only while this screen is in the foreground; onResume
        // restarts it.
        ExtensionStatusManager.getInstance().stopStatusObserveService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        isResume = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    private void displayOnlineState() {
        // Online state is shown only when the UI kit has it enabled.
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(this.sessionId);
    }

    /**
     * 通话
     */
    private void call() {
        ExtensionModel model = ImCache.getExtensionModelByP2P(sessionId);
        // A missing model or empty extension number means there is no one to dial, so the
        // user-deleted toast is shown instead.
        if (model == null || TextUtils.isEmpty(model.getExtension())) {
            ToastUtils.showBottomMessage(R.string.im_tip_user_delete);
            return;
        }

        String extension = model.getExtension();
        if (TextUtils.isEmpty(extension)) {
            return;
        }

        // When video calls are allowed a popup offers audio (position 0, added first) and video
        // (position 1); otherwise audio is dialled at once.
        if (LoginManager.getInstance().isVideoCallable()) {
            List<CallMenuItem> list = new ArrayList<>();
            list.add(new CallMenuItem(R.string.call_requestaudio, R.mipmap.icon_voice_call_im_small, true));
            list.add(new CallMenuItem(R.string.call_requestvideo, R.mipmap.icon_video_call_im_small, false));

            new XPopup.Builder(P2PImActivity.this.activity)
                    .moveUpToKeyboard(false)
                    .enableDrag(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(new ImCallPopupView(P2PImActivity.this.activity, list, position -> {
                        if (position == 0) {
                            CallManager.getInstance().dialAudio(P2PImActivity.this.activity, extension, AppManager.getDisplayName(extension));
                        } else {
                            CallManager.getInstance().dialVideo(P2PImActivity.this.activity, extension, AppManager.getDisplayName(extension));
                        }
                    }))
                    .show();
        } else {
            CallManager.getInstance().dialAudio(P2PImActivity.this.activity, extension, AppManager.getDisplayName(extension));
        }
    }

    /**
     * One flag drives both directions so initData (true) and onDestroy (false) touch the same
     * observers.
     */
    private void registerObservers(boolean register) {
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        NIMSDK.getMsgServiceObserve().observeCustomNotification(this.commandObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(this.friendDataChangedObserver, register);
    }

    private void registerOnlineStateChangeListener(boolean register) {
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(this.onlineStateChangeObserver, register);
    }

    private void registerUserInfoObserver() {
        // Created once and reused, so the later unregister call removes the same instance that was
        // registered.
        if (uinfoObserver == null) {
            uinfoObserver = new UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    // Only reacts when the changed accounts include this chat's peer.
                    if (accounts.contains(sessionId)) {
                        requestBuddyInfo();
                    }
                }
            };
        }

        NimUIKit.getUserInfoObservable().registerObserver(uinfoObserver, true);
    }

    /**
     * Any of the four friend or blacklist changes refreshes the title and list; mute changes are
     * ignored.
     */
    ContactChangedObserver friendDataChangedObserver = new ContactChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            requestBuddyInfo();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            requestBuddyInfo();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
            requestBuddyInfo();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            requestBuddyInfo();
        }

        @Override
        public void onMuteChangedList(String account) {

        }
    };

    OnlineStateChangeObserver onlineStateChangeObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            if (accounts.contains(sessionId)) {
                displayOnlineState();
            }
        }
    };

    /**
     * ************************* 同步刷新 ********************************
     */

    private void requestBuddyInfo() {
        // Looked up by IM id. With no model, or an external one, the title is the name alone; an
        // internal extension also passes the presence source from its status model.
        ExtensionModel model = ImCache.getExtensionModelByImId(sessionId);
        if (model == null || ImCache.isExternal(model)) {
            setActionBarTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        } else {
            ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().toStatusModel(model);
            setActionBarTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P), statusModel.getPresenceSrc());
        }
        // After the title is set, the list is redrawn and the fragment checks again whether the
        // extension model is empty.
        fragment.refreshMessageList();
        fragment.judgeExtensionModelEmpty();
    }

    private void unregisterUserInfoObserver() {
        if (uinfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(uinfoObserver, false);
        }
    }

    /**
     * ****************************** 命令消息 ********************************
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Drops notifications for other sessions or non-P2P sessions; sessionId must be
            // non-null here because equals is called on it.
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            showCommandMessage(message);
        }
    };

    protected void showCommandMessage(CustomNotification message) {
        // Typing hints are ignored unless the screen is between onResume and onStop.
        if (!isResume) {
            return;
        }

        String content = message.getContent();
        try {
            // The content is read as JSON and its "id" as an int, where fastjson gives 0 for a
            // missing key; parse errors, including an absent or null content, are caught and
            // printed.
            JSONObject json = JSON.parseObject(content);
            int id = json.getIntValue("id");
            if (id == 1) {
                typingMethod();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 正在输入
     */
    private void typingMethod() {
        // The title switches at once on every typing notification, but a timer is started only if
        // none is running, so repeated hints within three seconds do not extend it: hints at 0 s
        // and 2 s still restore the title at about 3 s.
        setActionBarTitle(R.string.im_typing);
        if (typingTask == null) {
            typingTask = new BackgroundTask<Void, Void, Void>() {
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    typingTask = null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Blocks the background thread for 3000 ms; an interruption only ends the
                        // wait early.
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Restores the normal title and refreshes the list, then frees the slot for
                    // the next timer.
                    requestBuddyInfo();
                    typingTask = null;
                }
            }.executeParallel();
        }
    }

    /**
     * Opens the chat for a peer account; the anchor message is added only when non-null.
     */
    public static void start(Context context, String sessionId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionId);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PImActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as the account launcher but passes a RecentContact under "recentContact" instead of
     * "account".
     */
    public static void start(Context context, RecentContact contact, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("recentContact", contact);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PImActivity.class);
        context.startActivity(intent);
    }

    public static void jump2Message(Context context, String sessionId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionId);
        intent.putExtra("customization", customization);
        // Same extras as the account launcher plus "record" set to true.
        intent.putExtra("record", true);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PImActivity.class);
        context.startActivity(intent);
    }
}
