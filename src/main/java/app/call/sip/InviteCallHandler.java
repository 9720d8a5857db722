/*
 * Handles an incoming SIP invite and turns it into a ringing call, a waiting call, a busy answer
 * or an update to a call entry that already exists. It first writes a "noanswer" call log record
 * for the caller. It then checks LinkedIdCache to see whether the invite's linked id and timestamp
 * were seen before. A repeated invite fills its call id into a lone call entry whose id is still
 * -1, then auto-answers it or leaves it ringing depending on the cached state. A new invite is
 * added to CallManager's call list, and the record id is then attached to the last call in that
 * list.
 */
package app.call.sip;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import app.call.VideoStatus;

import java.util.LinkedList;
import java.util.Objects;

import app.login.CallLogManager;
import app.login.CallManager;
import app.login.LinkedIdCache;
import app.login.SettingManager;
import app.login.FloatWindowManager;

import app.blur.MediaUtil;

import app.config.general.GeneralConfigManager;

import app.directory.ExtensionManager;

import call.model.InviteModel;

import log.Logger;

import event.CallWaitingEvent;

public class InviteCallHandler implements CallStateHandler<InviteModel> {


    @Override
    public void handle(InviteModel inviteModel) {
        Context context = inviteModel.getContext();
        String callNumber = inviteModel.getCallNumber();
        String linkedId = inviteModel.getLinkedId();
        long timeStamp = inviteModel.getStartTimestamp();
        int callId = inviteModel.getCallId();
        int inBroadcast = inviteModel.getInBroadcast();
        String name = inviteModel.getCallName();
        String confAdmin = inviteModel.getConfAdmin();
        int callType = inviteModel.getCallType();
        String company = inviteModel.getCompany();
        Object object = inviteModel.getObject();
        boolean videoCall = inviteModel.isVideoCall();
        String previewStatus = inviteModel.getPreviewStatus();

        // The record is written before any branching, so busy-answered and repeated invites also
        // get one; the method returns -1 when no record was made.
        long cdrId = createMissedCallRecord(linkedId, callNumber, name);
        boolean isDuplicate = false;
        // An empty linked id is never treated as a repeat, so such invites always take the
        // new-call path.
        if (!TextUtils.isEmpty(linkedId)) {
            isDuplicate = LinkedIdCache.getInstance().isDuplicate(linkedId, timeStamp);
        }
        Logger.log("invite isDuplicate=" + isDuplicate);
        // The busy check comes before repeat handling, so a repeated invite is also answered busy
        // here.
        if (CallManager.getInstance().isAudioRouteUnavailable()) {
            Logger.log("In System call，answer busy");
            CallManager.getInstance().answerBusy(callId, context);
        } else {
            LinkedList<InCallModel> callModels = CallManager.getInstance().getCallList();
            if (isDuplicate) {
                LinkedIdModel linkedIdModel = LinkedIdCache.getInstance().findByLinkedIdAndTimestamp(linkedId, timeStamp);
                if (linkedIdModel != null) {
                    // A cached state of 2 or 3 ends handling with no further action, while the
                    // record created above stays in the call log.
                    if (linkedIdModel.getState() == 2
                            || linkedIdModel.getState() == 3) {
                        Logger.log("已被拒接或者挂断，不做处理");
                        return;
                    }
                    // Only a list holding exactly one entry whose call id is -1 is acted on. Any
                    // other list shape leaves a repeated invite with nothing to do.
                    if (CollectionUtils.isNotEmpty(callModels) && callModels.size() == 1 && callModels.getFirst().getCallId() == -1) {
                        Logger.log("推送先到invite晚到的处理");
                        InCallModel callModel = callModels.getFirst();
                        callModel.setCallId(callId);
                        Logger.log("call state=" + linkedIdModel.getState());
                        // Gives 1 when the entry's stored video status ordinal is greater than
                        // Voice's ordinal and 0 otherwise; an entry stored as Voice yields 0.
                        int videoConfig = callModel.getVideoStatus() > VideoStatus.Voice.ordinal() ? 1 : 0;
                        // Cached state 1 answers automatically. With a current activity,
                        // answerCall is used; without one, acceptCall runs only if the permission
                        // check passes, and otherwise nothing answers.
                        if (linkedIdModel.getState() == 1) {
                            Logger.log("invite 自动接听");
                            if (App.getInstance().getCurrentActivity() != null) {
                                CallManager.getInstance().answerCall(callId, videoConfig);
                            } else {
                                boolean hasPermission = CallManager.getInstance().checkCallPermissions(videoConfig);
                                if (hasPermission) {
                                    CallManager.getInstance().acceptCall(callModel, videoConfig, callId);
                                }
                            }
                        } else {
                            Logger.log("invite 不做处理");
                            // Any other cached state leaves the call in state 3, the same state
                            // new incoming calls get. It also stores the 0/1 video value computed
                            // above.
                            callModel.setCallState(3);
                            callModel.setVideoStatus(videoConfig);
                            if (Objects.equals(callModel.getPreviewStatus(), "auto")) {
                                AppSdk3.doorPreview(callId);
                            }
                        }
                    }
                }
            } else {
                // A new invite becomes a waiting call only under the rules in isCallWaiting;
                // otherwise addIncomingCall decides between ringing and busy.
                if (isCallWaiting(callModels)) {
                    Logger.log("callWaiting");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance().getAppContext());
                    mFirebaseAnalytics.logEvent("ad_waiting_call", null);
                    // The waiting entry gets no linked id, call type or start timestamp, unlike
                    // the entry built in addIncomingCall.
                    InCallModel waitingModel = new InCallModel(callId, name, callNumber, confAdmin);
                    waitingModel.setVideoStatus(videoCall ? VideoStatus.VideoRing.ordinal() : VideoStatus.Voice.ordinal());
                    waitingModel.setCompany(company);
                    waitingModel.setObject(object);
                    waitingModel.setSipCallId(inviteModel.getSipCallId());
                    if (CallManager.getInstance().isCallKitActive()) {
                        CallKitManager.instance.addIncomingCall(callNumber);
                    }
                    waitingModel.setCallState(3);
                    waitingModel.setPreviewStatus(previewStatus);
                    if (Objects.equals(previewStatus, "auto")) {
                        AppSdk3.doorPreview(callId);
                    }

                    // The entry is appended after the accepted call, so the getLast lookup below
                    // finds it.
                    callModels.add(waitingModel);
                    EventBus.getDefault().post(new CallWaitingEvent());
                    MediaUtil.getInstance().startPlay(103);

                    CallManager.getInstance().setTransferredCall(true);
                    // If the float window is showing, it is marked hidden, the call screen is
                    // opened and handler message 1009 is sent.
                    if (FloatWindowManager.getInstance().isFloatWindowShown()) {
                        FloatWindowManager.getInstance().setFloatWindowShown(false);
                        CallManager.getInstance().realJumpToCallActivity(App.getInstance().getAppContext(), null);
                        AppSdk.handler.sendEmptyMessage(1009);
                    }
                } else {
                    // Any tone still playing is stopped before addIncomingCall starts its own
                    // tone.
                    MediaUtil.getInstance().stopPlay();
                    addIncomingCall(context, callNumber, name, callId, confAdmin, inBroadcast, callModels, linkedId, callType, timeStamp,
                            company, object, inviteModel.getSipCallId(), videoCall, previewStatus);
                }
                // The record id goes onto the last entry in the list, but only if that entry has
                // no record id yet.
                if (cdrId > -1) {
                    InCallModel model = CallManager.getInstance().getCallList().getLast();
                    if (model != null && TextUtils.isEmpty(model.getCdrId())) {
                        model.setCdrId(cdrId + "");
                    }
                }
            }
        }
    }

    /**
     * Rings only when no call exists; with any existing call the invite is answered busy. When
     * ringing, the entry is added to the list before a possible broadcast auto-answer, so
     * acceptCall works on an entry that is already tracked.
     */
    private void addIncomingCall(Context context, String callNumber, String name, int callId, String confAdmin,
                                 int inBroadcast, LinkedList<InCallModel> callModels, String linkedId, int callType, long startTimestamp
            , String company, Object object, String sipCallId, boolean isVideoCall, String previewStatus) {
        if (callModels.size() == 0) {
            if (CallManager.getInstance().isCallKitActive()) {
                CallKitManager.instance.addIncomingCall(callNumber);
            }
            // Tone 101 starts and handler message 1002 carries the context before the call entry
            // is built.
            MediaUtil.getInstance().startPlay(101);
            Message message = new Message();
            message.what = 1002;
            message.obj = context;
            AppSdk.handler.sendMessage(message);

            InCallModel callModel = new InCallModel(callId, name, callNumber, confAdmin);
            callModel.setCallState(3);
            callModel.setIncomeTime(System.currentTimeMillis());
            callModel.setLinkedId(linkedId);
            callModel.setCallType(callType);
            callModel.setStartTimestamp(startTimestamp);
            callModel.setCompany(company);
            callModel.setObject(object);
            callModel.setSipCallId(sipCallId);
            callModel.setPreviewStatus(previewStatus);
            if (Objects.equals(previewStatus, "auto")) {
                AppSdk3.doorPreview(callId);
            }
            VideoStatus videoStatus = isVideoCall ? VideoStatus.VideoRing : VideoStatus.Voice;
            callModel.setVideoStatus(videoStatus.ordinal());
            callModels.add(callModel);
            // Only the value 1 marks a broadcast call. Such a call is accepted at once when
            // auto-answer is configured and the permission check for its media type passes.
            if (inBroadcast == 1) {
                callModel.setInBroadcast(true);
                if (GeneralConfigManager.getInstance().isAutoAnswer()
                        && CallManager.getInstance().checkCallPermissions(isVideoCall ? 1 : 0)) {
                    CallManager.getInstance().acceptCall(callModel, isVideoCall ? 1 : 0, callId);
                }
            }
            // The incoming call screen is launched last, whether or not the call was
            // auto-accepted.
            CallManager.getInstance().launchIncomingCall(context);
        } else {
            CallManager.getInstance().answerBusy(callId, context);
        }
    }

    /**
     * The callee is the logged-in user name and the caller is callNumber; an empty value for
     * either skips the insert and returns -1. The other fields are fixed literals plus the current
     * time in whole seconds, so 1234567 ms is stored as "1234". The record is saved through
     * insertOrReplaceCdr, and its id is returned only if insertCdr produced a model.
     */
    private long createMissedCallRecord(String linkedId, String callNumber, String callName) {
        if (!TextUtils.isEmpty(ExtensionManager.getInstance().getLoginUserName()) && !TextUtils.isEmpty(callNumber)) {
            String callee = ExtensionManager.getInstance().getLoginUserName();
            CdrModel cdrModel = CallLogManager.getInstance().insertCdr(linkedId, callee, callNumber, "0", "noanswer"
                    , (System.currentTimeMillis() / 1000) + "", "local", "no", callName);
            if (cdrModel != null) {
                CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                return cdrModel.getId();
            }
        }
        return -1;
    }

    /**
     * True only when call waiting is enabled and exactly one call exists that has an empty
     * conference id, is accepted and is not a broadcast, while no transfer or conference mode is
     * active. An empty list returns false before getFirst is reached.
     */
    private boolean isCallWaiting(LinkedList<InCallModel> models) {
        return SettingManager.getInstance().isCallWaitingEnabled()
                && (CollectionUtils.isNotEmpty(models) && models.size() == 1)
                && TextUtils.isEmpty(models.getFirst().getConfId())
                && models.getFirst().isAccept()
                && !models.getFirst().isInBroadcast()
                && !CallManager.getInstance().isTransferring()
                && !CallManager.getInstance().isConferenceMode();
    }
}
