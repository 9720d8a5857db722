/*
 * Runs one chat session screen. parseIntent reads the fragment arguments, builds a message list
 * panel and an input panel over one shared Container, and registers SDK observers for incoming
 * messages and read receipts. An outgoing message passes the isAllowSendMessage gate, then gets
 * team @-member push options, robot conversion and custom push settings before the SDK sends it
 * and the list shows it. A decor-view layout listener measures the soft keyboard height and passes
 * it to the input panel. findView must run before the other callbacks, because it creates both
 * panels. onResume and onPause set the SDK's current chatting account. onDetach saves the input
 * text as a draft in the recent contact's extension, and parseIntent reads that draft back to
 * prefill the input.
 */
package com.jaltalin.linkus.im.business.session.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.UIKitOptions;
import com.jaltalin.linkus.im.api.model.main.CustomPushContentProvider;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.ait.AitManager;
import com.jaltalin.linkus.im.business.session.actions.BaseAction;
import com.jaltalin.linkus.im.business.session.actions.CameraAction;
import com.jaltalin.linkus.im.business.session.actions.ImageAction;
import com.jaltalin.linkus.im.business.session.actions.VideoCallAction;
import com.jaltalin.linkus.im.business.session.actions.VoiceCallAction;
import com.jaltalin.linkus.im.business.session.module.Container;
import com.jaltalin.linkus.im.business.session.module.ModuleProxy;
import com.jaltalin.linkus.im.business.session.module.input.InputPanel;
import com.jaltalin.linkus.im.business.session.module.list.MessageListPanelEx;
import com.jaltalin.linkus.im.impl.NimUIKitImpl;
import com.jaltalin.linkus.im.session.action.FileAction;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ExtensionModel;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.LoginManager;

public class ImFragment extends BaseFragment implements ModuleProxy {

    protected static final String TAG = "MessageActivity";

    // p2p对方Account或者群id
    protected String sessionId;

    /**
     * Read from the "type" argument. It stays null when the fragment has no arguments bundle.
     */
    protected SessionTypeEnum sessionType;

    /**
     * Taken from the arguments, or else queried from the SDK by account and type. onDetach assigns
     * it again when it saves the draft.
     */
    protected RecentContact recentContact;

    // modules
    private MessageListPanelEx messageListPanel;
    /**
     * The view given to findView. Both panels are built on it, so it must be set before
     * parseIntent runs.
     */
    private View rootView;

    /**
     * Stays null when the UIKit options disable @ mentions. In that case sendMessage adds no
     * member push and does no robot conversion, and footer clicks are ignored.
     */
    private AitManager aitManager;

    /**
     * Static, so every instance shares the last measured keyboard height.
     */
    private static int keyboardHeight;

    /**
     * Set later by a task that judgeExtensionModelEmpty posts. Until that task runs the field is
     * false, so a send in that window goes on to the stop and privacy checks.
     */
    private boolean isExtensionModelEmpty;

    private InputPanel inputPanel;
    private final Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                private static final long serialVersionUID = -6026546750880613180L;

                @Override
                public void onEvent(List<IMMessage> messages) {
                    // A null or empty batch returns early, so no read receipt is sent for it. A
                    // non-empty batch is passed whole to the list panel, then receipts are sent.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    messageListPanel.onIncomingMessage(messages);
                    sendMsgReceipt();
                }
            };
    private final Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                // The receipt list is not inspected. Any receipt event just asks the list panel to
                // refresh its receipt state. The observer is registered only when
                // shouldHandleReceipt is on.
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {
                    receiveReceipt();
                }
            };

    public ImFragment() {
        super(R.layout.nim_message_fragment);
    }

    /**
     * The keyboard visibility from the previous layout pass. Height is recorded only on a
     * hidden-to-visible change, not on every layout while the keyboard is open.
     */
    private boolean isVisibleForLast = false;

    /**
     * Kept so the listener can be removed from the same decor view it was added to.
     */
    private View keyboardDecorView;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Detaches the listener and clears both references, so a second call does nothing.
     */
    private void removeOnSoftKeyBoardVisibleListener() {
        if (keyboardDecorView != null && keyboardLayoutListener != null) {
            keyboardDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardDecorView = null;
        keyboardLayoutListener = null;
    }

    /**
     * Watches layout changes on the activity's decor view to detect the soft keyboard and record
     * its height. Any listener added by an earlier call is removed first; onDestroy removes the last one.
     */
    private void addOnSoftKeyBoardVisibleListener() {
        // findView can run more than once. Removing first keeps listeners from stacking up on the
        // decor view.
        removeOnSoftKeyBoardVisibleListener();
        // decorView是activity级别的，是window下面的一条父布局，，正常都是FrameLayout，的确有加载xml的activity，decorView加载的是activity的root布局
        final View decorView = activity.getWindow().getDecorView();

        // Runs on every global layout pass of the window.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
            Rect rect = new Rect();
            // 获取当前可见的区域
            decorView.getWindowVisibleDisplayFrame(rect);
            int visibleBottomOri = rect.bottom;
            int visibleHeight = visibleBottomOri - rect.top;
            int rootHeight = decorView.getHeight();
            // 计算可见的 height与整个的比值
            double visibilityProportion = (double) visibleHeight / rootHeight;
            // 比值小于0.8,则认为软键盘显示
            boolean isVisible = visibilityProportion < 0.8;
            int restId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");    //获得状态栏高度
            int statusHeight = activity.getResources().getDimensionPixelSize(restId);

            // Example: rootHeight 2000 and visible height 1100 give a ratio of 0.55, so the
            // keyboard counts as shown. With a 60 px status bar, keyboardHeight = 2000 - 1100 - 60
            // = 840.
            if (isVisible && !isVisibleForLast) {
                //代表刚刚显示出来
                //只有第一次出现的时候才有效
                keyboardHeight = rootHeight - visibleHeight - statusHeight;
                // The listener is added before parseIntent creates inputPanel, so on early passes
                // the panel can still be null.
                if (null != inputPanel) {
                    inputPanel.setKeyboardHeight(keyboardHeight);
                }
                Logger.debugFormat("keyboardHeight=%d", keyboardHeight);
            }

            isVisibleForLast = isVisible;
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        keyboardDecorView = decorView;
        keyboardLayoutListener = onGlobalLayoutListener;
    }

    /**
     * ***************************** life cycle *******************************
     */

    @Override
    public void findView(View v) {
        // Order matters. rootView is needed by the panels that parseIntent builds, and the posted
        // extension check reads the sessionId that parseIntent sets.
        rootView = v;

        // 添加键盘事件监听
        addOnSoftKeyBoardVisibleListener();

        parseIntent();
        judgeExtensionModelEmpty();
    }

    /**
     * 初始化AitManager
     */
    private void initAitManager() {
        // The team id goes to AitManager only when member @ is enabled and the session is a team;
        // otherwise null is passed. This must run after inputPanel exists, because the manager is
        // attached to it as a text watcher.
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            this.aitManager = new AitManager(getActivity(), options.aitTeamMember && sessionType == SessionTypeEnum.Team ? sessionId : null,
                    options.aitIMRobot);
            inputPanel.addAitTextWatcher(this.aitManager);
            this.aitManager.setTextChangeListener(inputPanel);
        }
    }

    private void parseIntent() {
        Bundle bundle = getArguments();
        // With no arguments nothing is built: sessionId stays null and both panels stay unset.
        if (bundle == null) {
            return;
        }

        recentContact = CompatUtils.getSerializableCompat(bundle, "recentContact", RecentContact.class);
        sessionType = CompatUtils.getSerializableCompat(bundle, "type", SessionTypeEnum.class);
        // The session id comes from the recent contact when one was passed. Otherwise it comes
        // from the "account" argument and is used to look the contact up.
        if (null != recentContact) {
            sessionId = recentContact.getContactId();
        } else {
            sessionId = bundle.getString("account");
            recentContact = NIMSDK.getMsgService().queryRecentContact(sessionId, sessionType);
        }

        sessionType = CompatUtils.getSerializableCompat(bundle, "type", SessionTypeEnum.class);
        boolean showKeyboard = bundle.getBoolean("record", false);
        IMMessage anchor = CompatUtils.getSerializableCompat(bundle, "anchor", IMMessage.class);
        SessionCustomization customization = CompatUtils.getSerializableCompat(bundle, "customization", SessionCustomization.class);

        // One Container is shared by both panels, so they act on the same session and the same
        // proxy.
        Container container = new Container(getActivity(), sessionId, sessionType, this);

        // On a second parse the existing panels are reloaded with the new container instead of
        // being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(
                    container, rootView, anchor, showKeyboard, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            // A non-empty draft stored under the draft key of the contact's extension prefills the
            // input. Otherwise the input starts empty.
            if(recentContact!=null && recentContact.getExtension()!=null && !TextUtils.isEmpty((CharSequence) recentContact.getExtension().get("草稿"))){
                inputPanel = new InputPanel(container, rootView, getActionList(), (String) recentContact.getExtension().get("草稿"));
            }else{
                inputPanel = new InputPanel(container, rootView, getActionList(), "");
            }
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        initAitManager();

        // Robot mode is on when sessionId belongs to a robot account.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);

        // 注册监听
        registerObservers(true);

        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    // 操作面板集合
    private List<BaseAction> getActionList() {
        // Image, then camera, then voice call and (if video calls are allowed) video call for P2P
        // only, then file. Example: a team session gets 3 actions; a P2P session with video
        // allowed gets 5.
        List<BaseAction> actions = new ArrayList<>();

        actions.add(new ImageAction());
        actions.add(new CameraAction());
        if (sessionType == SessionTypeEnum.P2P) {
            actions.add(new VoiceCallAction());
            if (LoginManager.getInstance().isVideoCallable()) {
                actions.add(new VideoCallAction());
            }
        }

        actions.add(new FileAction());

        return actions;
    }

    /**
     * ************************* 消息收发 **********************************
     */
    // 是否允许发送消息
    protected boolean isAllowSendMessage() {
        // When the extension model is empty the user-deleted toast is shown. Otherwise a stopped
        // IM service, then the privacy flag, are checked in that order.
        if(!isExtensionModelEmpty){
            if (ImCache.isImStop()) {
                showToast(R.string.im_tip_chat_stop);
                return false;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return false;
            }
            return true;
        }else{
            showToast(R.string.im_tip_user_delete);
            return false;
        }
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        if (!isAllowSendMessage()) {
            return false;
        }

        // 发送消息前，补充定制的代码
        appendTeamMemberPush(message);
        // This can return a new robot message. Push config and the list update use that returned
        // object, so the list shows exactly what is sent.
        message = changeToRobotMsg(message);

        appendPushConfig(message);

        IMMessage finalMessage = message;
        NIMSDK.getMsgService().sendMessage(finalMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                // Only the failure path is handled here. The success and exception callbacks do
                // nothing.
                sendFailWithBlackList(code, finalMessage);
            }

            @Override
            public void onException(Throwable exception) {
            }
        });

        // 更新聊天界面
        if (messageListPanel != null) {
            // The list shows the message right after it is handed to the SDK, without waiting for
            // the send result.
            messageListPanel.onMsgSend(finalMessage);
        }

        if (aitManager != null) {
            aitManager.reset();
        }

        return true;
    }

    /**
     * The same method registers (true) and unregisters (false). The receipt observer is included
     * only when shouldHandleReceipt is on at the time of the call.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMSDK.getMsgServiceObserve();
        service.observeReceiveMessage(incomingMessageObserver, register);
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    private void sendFailWithBlackList(int code, IMMessage message) {
        // 7101: 被对方拉入黑名单
        if (code == 7101) {
            // 如果被对方拉入黑名单，发送的消息前不显示重发红点
            message.setStatus(MsgStatusEnum.success);
            // The success status is saved to the SDK so the message shows no resend mark, and the
            // list is refreshed to show the change.
            NIMSDK.getMsgService().updateIMMessageStatus(message);
            messageListPanel.refreshMessageList();
            // 同时，本地插入被对方拒收的tip消息
            IMMessage tip = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
            tip.setContent("消息已发送，但对方拒收");
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            // enableUnreadCount lets the local tip count toward the session's unread number.
            config.enableUnreadCount = true;
            tip.setConfig(config);
            NIMSDK.getMsgService().saveMessageToLocal(tip, true);
        }
    }

    /**
     * 发送群消息时，一些可选配置，如@等
     */
    private void appendTeamMemberPush(IMMessage message) {
        // Only team messages with at least one @-ed member get a forced push. It uses the message
        // content and goes to those members.
        if (aitManager == null) {
            return;
        }
        if (sessionType == SessionTypeEnum.Team) {
            // ait消息
            List<String> aitTeamMember = aitManager.getAitTeamMember();
            if (aitTeamMember != null && !aitTeamMember.isEmpty()) {
                MemberPushOption memberPushOption = new MemberPushOption();
                memberPushOption.setForcePush(true);
                memberPushOption.setForcePushContent(message.getContent());
                memberPushOption.setForcePushList(aitTeamMember);
                message.setMemberPushOption(memberPushOption);
            }
        }
    }

    /**
     * 向已读回执服务器发放已读回执
     */
    private void sendMsgReceipt() {
        messageListPanel.sendReceipt();
    }

    private void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    /**
     * 向消息中增加推送属性
     *
     * @param message
     */
    private void appendPushConfig(IMMessage message) {
        // The push content provider is optional. Empty content or a null payload leaves the
        // message's own value unchanged.
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig != null) {
            String content = customConfig.getPushContent(message);
            Map<String, Object> payload = customConfig.getPushPayload(message);
            if (!TextUtils.isEmpty(content)) {
                message.setPushContent(content);
            }
            if (payload != null) {
                message.setPushPayload(payload);
            }
        }
    }

    /**
     * ************************* 其它 **********************************
     */
    // 是否可以长按
    @Override
    public boolean isLongClickEnabled() {
        // Long press is turned off while the input panel is recording.
        return !inputPanel.isRecording();
    }

    public void judgeExtensionModelEmpty() {
        // The no-argument Handler uses the calling thread's looper. The check therefore runs after
        // the current message, not inside findView.
        Handler handler = new Handler();
        handler.post(() -> {
            Logger.debug("judgeExtensionModelEmpty sessionId :" + sessionId);
            ExtensionModel extensionModel = ImCache.getExtensionModelByImId(sessionId);
            Logger.debug("judgeExtensionModelEmpty ExtensionModel :" + extensionModel);
            // A missing model, or one with an empty extension string, marks the session empty.
            // isAllowSendMessage then refuses every send.
            if (null == extensionModel || TextUtils.isEmpty(extensionModel.getExtension())) {
                isExtensionModelEmpty = true;
            } else {
                isExtensionModelEmpty = false;
            }
        });
    }

    /**
     * *************************** 扩展 ****************************
     */

    public boolean onBackPressed() {
        // Collapsing the input panel is tried first, then the list panel. False means neither
        // handled the back press.
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    public void refreshMessageList() {
        if (null != messageListPanel)
            messageListPanel.refreshMessageList();
    }

    @Override
    public void onInputPanelExpand() {
        // Scrolls the list so the newest messages stay visible above the expanded input panel.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Collapses the input panel without the back-press flag.
        inputPanel.collapse(false);
    }

    /**
     * ******************************** 生命周期 **********************************
     */

    @Override
    public void onPause() {
        super.onPause();
        // 离开聊天界面，重置当前聊天账号
        NIMSDK.getMsgService().setChattingAccount("all", SessionTypeEnum.None);
        if (inputPanel != null) {
            inputPanel.onPause();
        }
        if (messageListPanel != null) {
            messageListPanel.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageListPanel != null) {
            messageListPanel.onResume();
        }
        // Marks this session as the one being viewed. Volume keys are then routed to the voice
        // call stream.
        NIMSDK.getMsgService().setChattingAccount(sessionId, sessionType);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The keyboard listener is removed first, then the panels and the observers are released.
        removeOnSoftKeyBoardVisibleListener();

        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }

        registerObservers(false);

        if (inputPanel != null) {
            inputPanel.onDestroy();
        }

        if (aitManager != null) {
            aitManager.reset();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (inputPanel == null) {
            return;
        }
        // Example: "  hi " is saved as "hi". A draft is always compared against the stored value:
        // an empty draft with nothing stored still writes "", because TextUtils.equals("", null)
        // is false.
        String draft = inputPanel.getEditTextContent();
        draft = draft.trim();
        // A recent contact is created, stamped with the current time, only when none is known and
        // there is text to keep. Otherwise the contact is queried again, which can return null.
        if (recentContact == null && !TextUtils.isEmpty(draft)) {
            long recentType = 0L;
            long recentTime = System.currentTimeMillis();
            recentContact = NIMSDK.getMsgService().createEmptyRecentContact(sessionId, sessionType, recentType, recentTime, true);
        } else {
            recentContact = NIMSDK.getMsgService().queryRecentContact(sessionId, sessionType);
        }
        if (null == recentContact)
            return;
        Map<String, Object> extensionMap;
        if (recentContact.getExtension() == null) {
            extensionMap = new HashMap<>();
        } else {
            extensionMap = recentContact.getExtension();
        }
        // The contact is updated and listeners are notified only when the draft differs from the
        // stored one.
        if (!TextUtils.equals(draft, (String) extensionMap.get("草稿"))) {
            extensionMap.put("草稿", draft);
            recentContact.setExtension(extensionMap);
            NIMSDK.getMsgService().updateRecentAndNotify(recentContact);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The AitManager, when present, gets the result first, then the input panel, then the list
        // panel.
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }

        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        if (aitManager == null) {
            return;
        }

        // 发起会话模式
        if (messageListPanel.isSessionMode()) {
            // The attachment's robot account is looked up, and an @ for that robot is inserted at
            // the input's cursor.
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            UserInfo robot = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
            aitManager.insertAitRobot(robot.getAccount(), robot.getName(), inputPanel.getEditSelectionStart());
        }
    }

    /**
     * Robot messages are returned unchanged. In a chat with a robot, text becomes a robot message
     * addressed to the session. Elsewhere, text that @-mentions a robot becomes a robot message
     * for that robot. All other messages are returned as they are.
     */
    private IMMessage changeToRobotMsg(IMMessage message) {
        if (aitManager == null) {
            return message;
        }

        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }

        IMMessage newMsg;
        if (isChatWithRobot()) {
            // Non-text messages, or text with null content, go to the robot chat unchanged.
            if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null) {
                // Empty text is sent to the robot as a single space.
                String ait = " ";
                if (!message.getContent().equals("")) {
                    ait = message.getContent();
                }

                newMsg = MessageBuilder.createRobotMessage(message.getSessionId(),
                        message.getSessionType(),
                        message.getSessionId(),
                        ait,
                        "01", ait, null, null);
            } else {
                return message;
            }
        } else {
            // check rather contain robot ait
            String robotAccount = aitManager.getAitRobot();
            if (TextUtils.isEmpty(robotAccount)) {
                return message;
            }

            String text = message.getContent();
            // The robot content is whatever removeRobotAitString leaves of the text, or a single
            // space if nothing is left. The full text stays as the message text.
            String content = aitManager.removeRobotAitString(text, robotAccount);
            if (content.equals("")) {
                content = " ";
            }

            newMsg = MessageBuilder.createRobotMessage(message.getSessionId(),
                    message.getSessionType(),
                    robotAccount,
                    text,
                    "01",
                    content,
                    null, null);
        }

        return newMsg;
    }

    private boolean isChatWithRobot() {
        // Uses the same robot lookup as the robot-mode switch in parseIntent.
        return NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null ;
    }
}
