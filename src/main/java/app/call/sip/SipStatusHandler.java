/*
 * Applies a status update for one SIP call to the app's call state, audio routing and CallKit. A
 * status 6 update that carries a call report also sends that report, enriched with device and
 * network details, from a background task running alongside the rest. The handler finds the call
 * in a copy of CallManager's list and stores its new state. Status 1 routes audio and notifies the
 * SDK handler. Status 6 removes the call and then either finishes all calls or plays a tone.
 * Status 5 updates caller details, start time and audio. The copy is written back with
 * setCallList, and unless an early return occurs, a CallStateChangedEvent is posted on EventBus.
 */
package app.call.sip;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.manager.callState.model.CallReportModel;
import com.jaltalin.linkus.manager.callState.model.SipStatusModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;

import java.util.LinkedList;
import java.util.Objects;

import app.login.CallLogManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.FloatWindowManager;
import app.login.LinkedIdCache;
import app.login.LoginManager;

import app.blur.MediaUtil;

import app.config.general.GeneralConfigManager;

import app.support.AppManager;

import call.model.DisplayItem;

import log.Logger;

import event.CallDeviceEvent;
import event.CallStateChangedEvent;

public class SipStatusHandler implements CallStateHandler<SipStatusModel> {

    @Override
    public void handle(SipStatusModel sipStatusModel) {
        AudioManager audioManager;
        // The model's object must hold a Context; the cast fails for any other type.
        Context context = (Context) sipStatusModel.getObject();
        int callId = sipStatusModel.getCallId();
        String callNumber = sipStatusModel.getCallNumber();
        int dontShowMisscall = sipStatusModel.getDontShowMisscall();
        int callStatus = sipStatusModel.getStatus();
        int statusCode = sipStatusModel.getStatusCode();
        String callerId = sipStatusModel.getNewCallerId();
        String name = sipStatusModel.getNewCallerName();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager, the handler returns before any state change or event.
        if (audioManager == null) {
            return;
        }

        if (callStatus == 6 && sipStatusModel.getCallReportModel() != null) {
            // The task runs in parallel with the rest of this method, so it may finish before or
            // after the call is removed below.
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    CallReportModel callReportModel = sipStatusModel.getCallReportModel();
                    // The timestamp string is parsed as a long number of seconds; a non-numeric
                    // value throws inside the task.
                    if (!TextUtils.isEmpty(callReportModel.getTimestamp())) {
                        callReportModel.setDate(DateTimeUtils.formatSeconds(Long.valueOf(callReportModel.getTimestamp())));
                    }
                    if (sipStatusModel.getCallId() > -1) {
                        callReportModel.setCdr_id(CallManager.getInstance().getCdrIdByCallId(sipStatusModel.getCallId()));
                        CallManager.getInstance().setCallNameRemoved(sipStatusModel.getCallId());
                    }
                    callReportModel.setDevice_brand(android.os.Build.BRAND.toUpperCase());
                    callReportModel.setDevice_model(android.os.Build.MODEL.toUpperCase());
                    int networkType = NetworkUtils.getNetworkType(App.getInstance().getAppContext());
                    // Network type 2 is reported as "mobile", and every other value as "wifi".
                    callReportModel.setNetwork_type(networkType == 2 ? "mobile" : "wifi");
                    AppSdk.callReport(JSON.toJSONString(callReportModel));
                    return null;
                }
            }.executeParallel();
        }
        boolean isCallOut = false;
        String diaplayNumber = null;
        // With no tracked calls, sound is closed only when both the status is not 3 and the code
        // is not 180; for example, status 6 with code 180 keeps the sound.
        if (!CallManager.getInstance().hasCalls()) {
            if (CallManager.getInstance().isCallKitActive()) {
                CallKitManager.instance.setAllCallsDisconnected();
            }
            if (callStatus != 3 && statusCode != 180) {
                AppSdk3.closeSound();
            }
        } else {
            // The list is copied, so removals stay private until setCallList writes them back. The
            // InCallModel objects are still shared, so state changes on them take effect at once.
            LinkedList<InCallModel> callModels = new LinkedList<>(CallManager.getInstance().getCallList());
            InCallModel inCallModel = CallManager.getInstance().findCallById(callId, callModels);
            Logger.log("SipChangeCallState inCallModel " + (inCallModel == null ? "== null" : "!= null"));
            // previousState stays 0 when the call is not found, which keeps the incoming-call test
            // in the status 6 branch false.
            int previousState = 0;
            if (inCallModel != null) {
                previousState = inCallModel.getCallState();
                // Brief delay when the only call ends while still in its first state
                if (previousState == 1 && callStatus == 6 && callModels.size() == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                inCallModel.setCallState(callStatus);
                isCallOut = inCallModel.isCallOut();
                diaplayNumber = inCallModel.getUnique();
            }
            if (callStatus == 1 && inCallModel != null) {
                if (CallManager.getInstance().isCallKitActive() && !inCallModel.isMultiparty()) {
                    CallKitManager.instance.addOutgoingCall(callNumber);
                }
                inCallModel.setCallState(callStatus);
                inCallModel.setSipCallId(sipStatusModel.getSipCallId());
                // Audio route 3 is set first. A handset route leads to routeToBluetooth, a speaker
                // route to the speaker, and anything else to wired or earpiece.
                MediaUtil.getInstance().setAudioRoute(3);
                if (CallManager.getInstance().isHandsetRoute()) {
                    MediaUtil.getInstance().routeToBluetooth(context);
                } else if (CallManager.getInstance().isSpeakerRoute()) {
                    MediaUtil.getInstance().routeToSpeaker(context);
                } else {
                    MediaUtil.getInstance().routeToWiredOrEarpiece(context);
                }

                // Transfer calls skip handler message 1001.
                if (!inCallModel.isTransfer()) {
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = context;
                    AppSdk.handler.sendMessage(message);
                }

                InCallModel pendingModel = CallManager.getInstance().getPendingCall();
                // A pending call whose id is still -1 is replaced by this call's model.
                if (pendingModel != null && pendingModel.getCallId() == -1) {
                    CallManager.getInstance().setPendingCall(inCallModel);
                }
                diaplayNumber = inCallModel.getUnique();
            }

            if (callStatus == 6) {
                if (inCallModel != null) {
                    if (CallManager.getInstance().isCallKitActive()) {
                        String number = TextUtils.isEmpty(inCallModel.getConfId()) ? inCallModel.getCallNumber() : inCallModel.getConfAdmin();
                        CallKitManager.instance.setCallDisconnectCause(number, 0);
                    }
                    // On servers that are not supported, the call's record gets the new caller id
                    // as callee.
                    if (!LoginManager.getInstance().isSupportedServer() && !TextUtils.isEmpty(inCallModel.getCdrId())) {
                        AppSdk.updateCdrCallee(inCallModel.getCdrId(), callerId);
                    }
                }
                // For calls with a positive call type and the no-missed-call flag set, the call
                // log is deleted, unless the linked id's cached state is 2. That case returns at
                // once, which skips removal, setCallList and the event.
                if (inCallModel != null && inCallModel.getCallType() > 0 && dontShowMisscall == 1) {
                    Logger.log("SipChangeCallState delete cdr :%s", inCallModel.toString());
                    if (inCallModel.getLinkedId() != null
                            && LinkedIdCache.getInstance().findByLinkedId(inCallModel.getLinkedId()).getState() == 2) {
                        Logger.log("SipChangeCallState 主动拒接的通话不删除cdr");
                        return;
                    }
                    CallLogManager.getInstance().deleteCallLogs(inCallModel.getCdrId());
                }
                CallManager.getInstance().removeCall(callId, callModels);
                // In conference mode with every call held, ending a call that was never really
                // answered unholds the other members.
                if (CallManager.getInstance().isConferenceMode() && CallManager.getInstance().isAllHeld() && inCallModel != null
                        && !inCallModel.isRealAnswer()) {
                    Logger.log("SipChangeCallState 邀请的成员未接听通话挂断，解hold原有通话");
                    CallManager.getInstance().unHoldAllMembers();
                }

                // This block runs only when calls remain after removal; ending the last call skips
                // it.
                if (!CollectionUtils.isEmpty(callModels)) {
                    boolean matchFlip = false;
                    SwitchFlipStatusVo swVo = CallManager.getInstance().getSwitchFlipStatus();
                    // The ended SIP call id is compared with both the new and old ids of the flip
                    // status. A match clears that status, so it can match only once.
                    if (swVo != null && (Objects.equals(sipStatusModel.getSipCallId(), swVo.getNew_call_id())
                            || Objects.equals(sipStatusModel.getSipCallId(), swVo.getOld_call_id()))) {
                        matchFlip = true;
                        CallManager.getInstance().setSwitchFlipStatus(null);
                    }
                    AppSdk3.closeSound();
                    if (CallManager.getInstance().isCallKitActive()) {
                        CallKitManager.instance.setAllCallsDisconnected();
                    }

                    // All calls are finished when the number is literally "Conference", when the
                    // flip status matched, or when the ended call was incoming and was in state 3
                    // before this update. An example is a ringing incoming call that ends while
                    // another call stays up.
                    if ("Conference".equals(callNumber) || matchFlip || (inCallModel != null && !inCallModel.isCallOut() && previousState == 3)) {
                        ConferenceManager.getInstance().setCurrentConference(null);
                        CallManager.getInstance().setCallList(callModels);
                        CallManager.getInstance().finishAllCalls(context);
                        if (matchFlip) {
                            EventBus.getDefault().post(new CallDeviceEvent());
                        }

                    } else {
                        // Otherwise tone 102 plays and the list is written back. Codes 0 and 200
                        // return here, which skips the float window message and the event; other
                        // codes go on to post it.
                        MediaUtil.getInstance().startPlay(102);
                        CallManager.getInstance().setCallList(callModels);
                        if (statusCode == 0 || statusCode == 200) {
                            return;
                        }
                    }
                }
            } else if (callStatus == 5) {
                if (inCallModel != null) {
                    Logger.log("SipChangeCallState inCallModel:%s", inCallModel.toString());
                    String number = TextUtils.isEmpty(inCallModel.getConfId()) ? inCallModel.getCallNumber() : inCallModel.getConfAdmin();
                    if (CallManager.getInstance().isCallKitActive()) {
                        CallKitManager.instance.setCallActive(number);
                    }
                    // Caller details change only when a caller id is given that differs from the
                    // current number. The extension lookup uses the old number, before it is
                    // overwritten.
                    if (!TextUtils.isEmpty(callerId) && !Objects.equals(inCallModel.getCallNumber(), callerId)) {
                        ExtensionModel model = AppManager.findExtensionByNumber(inCallModel.getCallNumber());
                        if (!TextUtils.isEmpty(name) && !Objects.equals(inCallModel.getCallName(), name)) {
                            DisplayItem caller = CallManager.getInstance().buildCallerInfo(name, callerId, inCallModel.isCallOut());
                            inCallModel.setCallName(caller.getTitle());
                            inCallModel.setCompany(caller.getSubtitle());
                            inCallModel.setObject(caller.getData());
                        }
                        // On supported servers, the number is replaced only when no extension is
                        // found or the extension's caller id differs. Other servers always replace
                        // it and also update the record's callee.
                        if (LoginManager.getInstance().isSupportedServer()) {
                            if (model == null || !Objects.equals(model.getCallerid(), callerId)) {
                                inCallModel.setCallNumber(callerId);
                                inCallModel.setNewCallerId(callerId);
                            }
                        } else {
                            inCallModel.setCallNumber(callerId);
                            if (!TextUtils.isEmpty(inCallModel.getCdrId())) {
                                AppSdk.updateCdrCallee(inCallModel.getCdrId(), callerId);
                            }
                        }
                    }
                    inCallModel.setStartTime(System.currentTimeMillis());
                    inCallModel.setSipCallId(sipStatusModel.getSipCallId());
                    if (!LoginManager.getInstance().isSupportedServer()) {
                        inCallModel.setRecordAble(true);
                    }

                    // This check reads CallManager's own list rather than the copy. Audio is
                    // routed here only when that list holds a single call that is not outgoing.
                    if (CallManager.getInstance().hasCalls() && !CallManager.getInstance().getCallList().getFirst().isCallOut() && CallManager.getInstance().getCallList().size() == 1) {
                        InCallModel callModel = CallManager.getInstance().getFirstCall();
                        boolean inAutoAnswerBroadcast = GeneralConfigManager.getInstance().isAutoAnswer() && callModel.isInBroadcast() && TextUtils.isEmpty(callModel.getConfId());
                        MediaUtil.getInstance().setAudioRoute(3);
                        if (CallManager.getInstance().isHandsetRoute()) {
                            MediaUtil.getInstance().routeToBluetooth(context);
                        } else if (CallManager.getInstance().isSpeakerRoute() || inAutoAnswerBroadcast) {
                            CallManager.getInstance().setAudioRoute(1);
                            MediaUtil.getInstance().routeToSpeaker(context);
                        } else {
                            MediaUtil.getInstance().routeToWiredOrEarpiece(context);
                        }
                        Logger.log("SipChangeCallState speakerOn:%b,mode:%d", audioManager.isSpeakerphoneOn(), audioManager.getMode());
                    } else if (inCallModel.isMultiparty()) {
                        Logger.log("SipChangeCallState conferenceJoin callStatus:%s", inCallModel.getCallStatus());

                        // A conference start time of 0 means none is set yet, so it is set only
                        // once.
                        if (CallManager.getInstance().getConferenceStartTime() == 0) {
                            CallManager.getInstance().setConferenceStartTime(System.currentTimeMillis());
                        }
                        // Once a member really answers, the held second call is unheld, the last
                        // call's hold status is cleared and all members are unheld.
                        if (inCallModel.isRealAnswer()) {
                            if (callModels.size() == 2 && callModels.getLast().isHold()) {
                                CallManager.getInstance().unHoldCall(callModels.getLast());
                            }
                            callModels.getLast().setHoldStatus(0);
                            CallManager.getInstance().unHoldAllMembers();
                        }
                    }

                }
                // The tone stops only when the copy holds exactly one call.
                if (callModels.size() == 1) {
                    MediaUtil.getInstance().stopPlay();
                }
                // The microphone service starts only when no intent is stored, so repeated status
                // 5 updates do not restart it.
                if (CallManager.getInstance().getMicroPhoneIntent() == null) {
                    CallManager.getInstance().startMicroPhoneService(context);
                }
                AppSdk.handler.sendEmptyMessage(1008);
            }
            // Every path that reaches this line writes the copy back, including statuses other
            // than 1, 5 and 6.
            CallManager.getInstance().setCallList(callModels);
        }

        // Handler message 1008 is sent here whenever the float window shows, so a status 5 update
        // sends it twice.
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            AppSdk.handler.sendEmptyMessage(1008);
        }
        // isCallOut and the display number stay false and null when no calls exist or the call id
        // is not found.
        CallStateChangedEvent event = new CallStateChangedEvent(statusCode, callStatus, callId, isCallOut, callNumber, diaplayNumber);
        EventBus.getDefault().post(event);
    }

}
