/*
 * Hosts one chat conversation: it builds a message list controller and an input panel around the
 * conversation cache that ConversationManager holds as current, and loads the conversation in the
 * background before enabling input. Outgoing messages go out through ConversationManager and are
 * appended to the list at once. EventBus events then update delivery status, file downloads and
 * pickups by another user on the main thread. A decor-view layout listener measures the soft
 * keyboard and passes its height to the input panel. Pickup of a pending conversation and dialing
 * the peer are handled through the toolbar and the pickup card.
 */
package com.jaltalin.linkus.message;

import com.jaltalin.linkus.message.input.ChatInputPanel;

import android.content.Intent;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import app.chat.action.AlbumAction;
import app.chat.action.BaseAction2;
import app.chat.action.CameraAction2;
import app.chat.action.FileAction2;
import app.chat.action.VoiceCallAction2;
import app.login.CallManager;
import app.login.ConversationManager;
import app.login.LoginManager;
import app.support.AppManager;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.list.MessageListController;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.CnvOperatorVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.threadpool.ThreadPoolManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import chat.ChatCallback;
import chat.ChatHost;

import event.ChatUnreadCountEvent;
import event.MessageEvent;
import event.MsgFileDownloadEvent;

public class MessageFragment extends BaseFragment implements ChatCallback {
    private MessageListController messageAdapter;
    private ChatInputPanel inputPanel;
    /**
     * Static, so the last measured keyboard height is kept across fragment instances and reused
     * until a new show is measured.
     */
    private static int keyboardHeight;
    private boolean isPush = false;

    //根布局view
    private View rootView;
    //接听view
    private CardView pickupTipView;
    private boolean isKeyboardVisible = false;
    /**
     * Held so the same listener can be removed before it is re-added and again in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;


    public MessageFragment() {
        super(R.layout.fragment_message_base);
    }

    /**
     * Taken from ConversationManager's current cache in parseIntent, not from the arguments; the
     * load task and events fill in its conversation, name, type and peer.
     */
    protected CnvCacheVo cnvCacheVo;

    private void addOnSoftKeyBoardVisibleListener() {
        View decorView = activity.getWindow().getDecorView();
        // Removing the old listener first keeps repeated findView calls from stacking several
        // listeners on the decor view.
        if (keyboardLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> {
            onKeyboardLayoutChanged(decorView);
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void dialContact(CnvCacheVo vo) {
        String dn = vo.getTo();
        // With no peer number there is nothing to dial, so the tap does nothing.
        if (TextUtils.isEmpty(dn)) {
            return;
        }

        CallManager.getInstance().dialAudio(activity, dn, AppManager.getDisplayName(dn));
    }

    //发送消息并追加到列表
    @Override
    public boolean sendMessage(MsgsVo msg) {

        // The permission check runs before the null check, so a blocked send shows its toast even
        // for a null message.
        if (!isAllowSendMessage()) {
            return false;
        }

        if (msg == null) {
            return false;
        }

        // The send is asynchronous, and the message is appended right away; later status changes
        // reach the list through handleMessageStatusEvent.
        ConversationManager.getInstance().sendMessageAsync(cnvCacheVo, msg);

        if (messageAdapter != null) {
            messageAdapter.appendMessage(msg);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCountEvent(ChatUnreadCountEvent event) {
        if (event.getType() == 2) {
            if (event.getOperator() != null) {
                CnvOperatorVo cnvOperatorVo = event.getOperator();
                // Closes the screen only when the pickup operation names this conversation; the
                // toast shows the operator's parameter before finishing.
                if (cnvCacheVo.getConversationVo() != null && cnvOperatorVo.getCnvId() == cnvCacheVo.getConversationVo().getId() && Objects.equals(cnvOperatorVo.getOperat(), "pickup")) {
                    ToastUtils.showBottomToastText(getString(R.string.message_pickUp_other,cnvOperatorVo.getParam()));
                    activity.finish();
                }
            }
        }
    }

    //接收消息页面监听的值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageEvent event) {

        MsgsVo msg = event.getMsg();

        if (cnvCacheVo == null || msg == null) {
            return;
        }

        // A message counts as this chat's when its conversation id matches, or when the
        // conversation is not yet known and the message echoes one already in the list.
        if (isDuplicateSend(msg) ||
                (cnvCacheVo.getConversationVo() != null && event.getMsg().getCnv_id() == cnvCacheVo.getConversationVo().getId())) {
            // Each of the two codes gets its own toast; for 20142 the toast appears only when the
            // delivery status is 2. Either way the event still reaches the list.
            if (event.getCode() == -20140) {
                ToastUtils.showBottomMessage(event.getErrorMessage());
            }
            if (event.getCode() == 20142 && msg.getDelivery_status() == 2) {
                ToastUtils.showBottomToastText(ConversationManager.getInstance().getSendErrorText(msg, getResources(), R.string.login_tfa_resend_fail));
            }
            if (messageAdapter != null) {
                messageAdapter.onMessageReceived(event);
            }
            // A conversation created by the first send is not known here yet, so it is fetched by
            // the message's conversation id and attached to the cache.
            if (cnvCacheVo.getConversationVo() == null) {
                new BackgroundTask<Void, Void, ResultModel>() {
                    @Override
                    protected ResultModel doInBackground(Void... voids) {
                        return ConversationManager.getInstance().fetchConversation(msg.getCnv_id());
                    }

                    @Override
                    protected void onPostExecute(ResultModel result) {
                        if (result != null && result.isSuccess()) {
                            ConversationVo vo = (ConversationVo) result.getObject();
                            cnvCacheVo.setConversationVo(vo);
                        }
                    }
                }.execute();
            }
        }

    }

    //文件下载事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMsgFileDownloadEvent(MsgFileDownloadEvent event) {
        if (messageAdapter != null) {
            messageAdapter.onRefreshEvent(event);
        }
    }

    /**
     * Applies only while the conversation is unknown and the message is outgoing; it compares
     * request ids against every listed message. For example, a sent message with request id "r1"
     * matches a list item with request id "r1", even though no conversation id can be compared
     * yet.
     */
    private boolean isDuplicateSend(MsgsVo msg) {
        if (cnvCacheVo.getConversationVo() == null && msg.isSend() == true) {
            if (messageAdapter != null && CollectionUtils.isNotEmpty(messageAdapter.getMessages())) {
                for (MsgWrapVo vo : messageAdapter.getMessages()) {
                    if (Objects.equals(vo.getMsgsVo().getRequest_id(), msg.getRequest_id())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A new list is built on each call and handed to ChatInputPanel in parseIntent.
     */
    private List<BaseAction2> getActionList() {
        List<BaseAction2> list = new ArrayList<>();

        list.add(new AlbumAction());
        list.add(new CameraAction2());
        list.add(new VoiceCallAction2());//音频通话
        list.add(new FileAction2());

        return list;
    }

    private void onKeyboardLayoutChanged(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int displayHeight = r.bottom - r.top;
        int height = rootView.getHeight();
        double displayHeightPercentage = (double) displayHeight / height;
        // The keyboard counts as shown when less than 80% of the view is visible. For example,
        // height 2000 and visible frame 1200 gives 0.6, so it is shown; with a 60 px status bar
        // the keyboard height is 2000 - 1200 - 60 = 740.
        boolean isKeyboardCurrentlyVisible = displayHeightPercentage < 0.8;

        int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(identifier);

        // 键盘显示
        if (isKeyboardCurrentlyVisible && !isKeyboardVisible) {
            // 计算键盘实际高度
            keyboardHeight = height - displayHeight - statusBarHeight;
            if (inputPanel != null) {
                inputPanel.setKeyboardHeight(keyboardHeight);
            }
            Logger.info("keyboardHeight=%d", keyboardHeight);
        }
        isKeyboardVisible = isKeyboardCurrentlyVisible;
    }

    private void onCallClick(View v) {
        dialContact(cnvCacheVo);
    }

    private void onMenuClick(View v) {
        MessageInfoActivity.start(activity);
    }

    private void pickupConversation(ConversationVo vo, CardView cv) {
        // The progress dialog is closed on both cancel and completion, so it cannot stay on screen
        // after the task ends.
        showProgressDialog(-1);
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().pickUpConversation(vo.getId());
            }

            @Override
            protected void onCancelled(ResultModel result) {
                super.onCancelled(result);
                closeProgressDialog();
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                super.onPostExecute(result);
                closeProgressDialog();

                // A null result only closes the dialog. On success the pickup card is hidden and
                // input is enabled; on failure the result code is mapped to a message.
                if (result != null) {
                    if (result.isSuccess()) {
                        cv.setVisibility(View.GONE);
                        inputPanel.setInputEnabled(true);
                    } else {
                        int errorRes = ConversationManager.getInstance().getErrorStringRes(result.getCode());
                        showToast(errorRes);
                    }
                }
            }
        }.executeParallel();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.setExpanded(false);
    }

    private void parseIntent() {
        // Without arguments no controllers are created, and the later steps in findView rely on
        // them.
        BaseBundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        isPush = bundle.getBoolean("extra_is_push", false);
        cnvCacheVo = ConversationManager.getInstance().getCurrentCnvCache();
        ChatHost host = new ChatHost(getActivity(), cnvCacheVo, this);
        // If the controllers already exist they are pointed at the new host instead of rebuilt, so
        // the views bound to rootView are reused.
        if (messageAdapter == null) {
            messageAdapter = new MessageListController(host, rootView, isPush);
        } else {
            messageAdapter.setConversation(host);
        }
        if (inputPanel == null) {
            inputPanel = new ChatInputPanel(host, rootView, getActionList(), "");
        } else {
            inputPanel.setHost(host);
        }
    }

    @Override
    public void findView(View rootView) {
        // rootView must be stored before parseIntent, because both controllers are built from it.
        this.rootView = rootView;
        this.pickupTipView = rootView.findViewById(R.id.cv_pickup_tip);
        addOnSoftKeyBoardVisibleListener();
        parseIntent();

        setActionBarTitle(cnvCacheVo.getName());
        setDoubleRightIv(R.drawable.ic_toolbar_call, this::onCallClick, R.drawable.ic_toolbar_menu, this::onMenuClick);

        // The guard keeps a second findView from registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A pushed chat or a known conversation is reloaded, and buttons and input stay disabled
        // until the load finishes. Otherwise the input keeps its default state.
        if (isPush || cnvCacheVo.getConversationVo() != null) {
            setNormalDoubleRightDisable();
            inputPanel.setInputEnabled(false);
            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    messageAdapter.showLoadingHeader();
                }


                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // Runs on the SDK pool and blocks there until the network is available, then
                    // marks the conversation read before fetching it.
                    ConversationManager.getInstance().waitForNetwork();

                    long cnvId;
                    // A pushed chat may have no conversation object yet, so its id comes from the
                    // cache itself.
                    if (isPush) {
                        cnvId = cnvCacheVo.getCnvId();
                    } else {
                        cnvId = cnvCacheVo.getConversationVo().getId();
                    }

                    ConversationManager.getInstance().markReadAsync(cnvId);
                    return ConversationManager.getInstance().fetchConversation(cnvId);
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    if (result != null && result.isSuccess()) {
                        ConversationVo vo = (ConversationVo) result.getObject();
                        cnvCacheVo.setConversationVo(vo);
                        cnvCacheVo.setName(vo.getTo_user().getName());
                        cnvCacheVo.setType(vo.getType());
                        cnvCacheVo.setTo(vo.getTo_user().getUser_no());
                        setNormalDoubleRightEnable();
                        setActionBarTitle(cnvCacheVo.getName());
                        // A pending conversation keeps input disabled and shows the pickup card;
                        // input is enabled only after a successful pickup.
                        if (ConversationManager.getInstance().isPendingConversation(vo)) {
                            pickupTipView.setVisibility(View.VISIBLE);
                            Button button = pickupTipView.findViewById(R.id.btn_pickup);
                            button.setOnClickListener(v -> onPickupClick(vo, v));
                        } else {
                            inputPanel.setInputEnabled(true);
                        }
                    } else if (result != null) {
                        int msgRes = ConversationManager.getInstance().getErrorStringRes(result.getCode());
                        // A no-permission error is reported as "not exist".
                        if (msgRes == R.string.message_no_permission) {
                            msgRes = R.string.message_not_exist;
                        }
                        showToast(msgRes);
                    } else {
                        showToast(R.string.public_loading_failed);
                    }
                }

                private void onPickupClick(ConversationVo vo, View v) {
                    pickupConversation(vo, pickupTipView);
                }

            }.executeOnExecutor2(ThreadPoolManager.getInstance().getSdkPool());
        }
    }

    protected boolean isAllowSendMessage() {
        // On failure the user sees a toast and sendMessage returns false before anything is sent.
        if (!ConversationManager.getInstance().isChatEnabled()) {
            showToast(R.string.message_tip_chat_stop);
            return false;
        }
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return false;
        }
        return true;
    }

    @Override
    public void onInputPanelExpand() {
        // Called when the input panel expands, so the newest messages stay in view above it.
        messageAdapter.scrollToBottomDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (messageAdapter != null) {
            messageAdapter.refreshUsers();
        }

        if (cnvCacheVo == null) {
            return;
        }

        setActionBarTitle(cnvCacheVo.getName());
        // Marks the conversation read again on return only when it still has unread messages.
        if (cnvCacheVo.getConversationVo() != null && cnvCacheVo.getConversationVo().getUnReadCount() > 0) {
            ConversationManager.getInstance().markReadAsync(cnvCacheVo.getConversationVo().getId());
        }

        // Input stays available unless the conversation's is_dealtwith flag is 1; in that case the
        // pickup card is hidden too. An unknown conversation counts as available.
        boolean visible = cnvCacheVo.getConversationVo() == null || cnvCacheVo.getConversationVo().getIs_dealtwith() != 1;
        inputPanel.setInputAvailable(visible);
        if (!visible) {
            pickupTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both controllers receive the result, so each can handle the request codes it started.
        if (inputPanel != null) {
            inputPanel.onActivityResult(requestCode, resultCode, data);
        }

        if (messageAdapter != null) {
            messageAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is attached to the activity's decor view, which can outlive this fragment,
        // so it is removed here and the field cleared.
        if (keyboardLayoutListener != null && activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }

        if (messageAdapter != null) {
            messageAdapter.onStart();
        }
        EventBus.getDefault().unregister(this);
    }

}
