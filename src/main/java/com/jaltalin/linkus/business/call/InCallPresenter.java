/*
 * Presenter for the in-call screen that turns button presses (speaker, hold, mute, record,
 * transfer, conference, video, keypad) into CallManager, AudioRouteManager and AppSdk calls, then
 * updates the InCallView. It keeps the call list from CallManager and treats its first entry as
 * the current call, and most entry points re-read both through ensureCallExists, which closes the
 * activity once no call remains. Subscreens are pushed as fragments into the call container with
 * back-stack entries. Dialing and flip cancellation run as FutureTasks on ThreadPoolManager's call
 * task queue, and transfer confirmation runs on the call pool. refreshCallView maps CallManager's
 * current CallType to one InCallView show method.
 */
package com.jaltalin.linkus.business.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.selectNumber.InCallTransferFragment;
import com.jaltalin.linkus.business.call.selectNumber.MultipartyCallFragment;
import com.jaltalin.linkus.business.call.selectNumber.MultipartyCallManagerFragment;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LoginResultModel;

import app.audio.AudioRouteManager;
import app.directory.ExtensionManager;
import app.login.CallLogManager;
import app.login.CallManager;
import app.login.FloatWindowManager;
import app.login.LoginManager;
import app.login.PermissionManager;
import app.login.RouteManager;
import app.login.VideoCallManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import app.call.BasePresenter;
import app.call.CallType;
import app.call.InCallView;
import app.call.VideoStatus;

import permission.PermissionRequester;

import log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class InCallPresenter extends BasePresenter {
    private final Context context;

    /**
     * List taken from CallManager.getCallList(); set to null when no call remains or the view is
     * detached, so callers run ensureCallExists before reading it.
     */
    private LinkedList<InCallModel> callList;

    /**
     * Always the first entry of callList when set; stays null if the list was empty at
     * construction.
     */
    private InCallModel currentCall;

    private final InCallView listener;

    /**
     * Fetched here and again in switchAudioDevice; refreshCallView uses it only as a non-null
     * check before updating the audio route for a waiting call.
     */
    private AudioManager audioManager;

    public InCallPresenter(InCallView inCallView, Context context) {
        this.listener = inCallView;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callList = CallManager.getInstance().getCallList();
        // With an empty list currentCall is left null, and the first ensureCallExists call will
        // close the screen.
        if (CollectionUtils.isNotEmpty(callList)) currentCall = callList.getFirst();
        attach(inCallView);
    }

    private void showFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * Does nothing unless the context is a FragmentActivity, so a presenter built with another
     * context never shows subscreens.
     */
    private void replaceFragment(Fragment fragment, boolean withAnim) {
        if (context == null || !(context instanceof FragmentActivity)) return;
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        // The same enter/exit pair is used for push and pop, so going back animates like going
        // forward.
        if (withAnim) transaction.setCustomAnimations(R.anim.anim_fragment_enter, R.anim.anim_fragment_exit, R.anim.anim_fragment_enter, R.anim.anim_fragment_exit);
        transaction.replace(R.id.call_container, fragment);
        // The back-stack entry lets the back key return to the call screen instead of leaving the
        // activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns true when CallManager has no calls, after ending them all and finishing the
     * activity; every caller then returns at once. Otherwise it refreshes currentCall and callList
     * from CallManager and returns false.
     */
    private boolean ensureCallExists() {
        if (!CallManager.getInstance().hasCalls()) {
            CallManager.getInstance().finishAllCalls(context);
            ((Activity) context).finish();
            currentCall = null;
            callList = null;
            return true;
        }
        currentCall = CallManager.getInstance().getCallList().getFirst();
        callList = CallManager.getInstance().getCallList();
        return false;
    }

    /**
     * Callable body for placeCallAsync's FutureTask. Every exception is logged here, so the Future
     * completes normally even though the signature declares Exception.
     */
    private Void placeCall() throws Exception {
        try {
            if (currentCall != null) {
                String callNumber = currentCall.getCallNumber();
                String name = currentCall.getCallName();
                String trunk = currentCall.getTrunk();
                String unique = currentCall.getUnique();
                // A call id above -1 means the call was already dialed, so a second submitted task
                // does not dial it again.
                if (currentCall.getCallId() > -1) {
                    Logger.info("不再重复呼出!");
                } else {
                    // The trunk maps to a route name; a missing trunk or an empty lookup result
                    // both yield null.
                    String routeName = TextUtils.isEmpty(trunk) ? null : RouteManager.getInstance().getRouteName(trunk);
                    if (TextUtils.isEmpty(routeName)) routeName = null;
                    String userName = ExtensionManager.getInstance().getLoginUserName();
                    if (!TextUtils.isEmpty(callNumber) && !TextUtils.isEmpty(userName)) {
                        // A local call record is written only for calls without a unique id and
                        // only when both the number and the login user name are present; the time
                        // is in seconds.
                        if (TextUtils.isEmpty(unique)) {
                            CdrModel cdrModel = CallLogManager.getInstance().insertCdr("", callNumber, userName, "0", "callout", System.currentTimeMillis() / 1000L + "", "local", "yes" , currentCall.getCallName());
                            if (cdrModel != null) {
                                CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                                if (CallManager.getInstance().hasCalls()) {
                                    // The record id is attached to the first call in CallManager's
                                    // list, which may not be the same object as currentCall.
                                    CallManager.getInstance().getCallList().getFirst().setCdrId(cdrModel.getId() + "");
                                }
                            }
                        }
                    }

                    // Calls with a unique id use makeCallWithUniqueId, which takes no route or
                    // trunk; the returned id marks the call as dialed.
                    int callId = TextUtils.isEmpty(unique) ?
                            CallManager.getInstance().makeCall(context, name, callNumber, routeName, trunk, currentCall.getVideoStatus()) :
                            CallManager.getInstance().makeCallWithUniqueId(context, name, callNumber, unique, currentCall.getVideoStatus());
                    currentCall.setCallId(callId);
                }
            }
        } catch (Exception e) {
            Logger.error(e,"callOut");
        } finally {
            // The head of the call task queue is removed whatever happened, so the next queued
            // call task can run.
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Callable for cancelFlipAsync: calls flipCall with false for the current call, reports
     * failures through handleCrash, and removes the head of the call task queue at the end.
     */
    private Void cancelFlipCall() throws Exception {
        try {
            Logger.info("通话界面 cancelFlip");
            CallManager.getInstance().flipCall(currentCall, false);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "cancelFlip");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * A held call never reaches AppSdk3.record: both hold branches show the same hold tip. Without
     * a login result the failure tip is shown.
     */
    public void recordCall(InCallModel call) {
        if (call == null) return;
        if (call.isHold() && !call.isRecord()) {
            ToastUtils.showBottomMessage(R.string.call_tip_hold);
        } else {
            if (call.isHold() && call.isRecord()) {
                ToastUtils.showBottomMessage(R.string.call_tip_hold);
                return;
            }
            LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
            if (null == loginResultModel) {
                ToastUtils.showBottomMessage(R.string.call_record_faild);
                return;
            }
            String recordcode = loginResultModel.getRecordcode();
            if (TextUtils.isEmpty(recordcode)) {
                // Falls back to "*1" when the login result carries no record code.
                recordcode = "*1";
            }
            // Only a return value of -1 is treated as failure.
            if (AppSdk3.record(call.getCallId(), recordcode) == -1) {
                ToastUtils.showBottomMessage(R.string.call_record_faild);
            }
        }
    }

    void switchAudioDevice() {
        if (ensureCallExists()) return;
        // When an external audio device is present, a route picker dialog is shown instead of
        // toggling the speaker.
        if (AudioRouteManager.getInstance().hasExternalAudioDevice()) {
            Logger.info("通话界面 按下音频切换按钮");
            CallManager.getInstance().showAudioRouteDialog(context);
            return;
        }
        Logger.info("通话界面 按下免提按钮");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (currentCall == null || audioManager == null) {
            return;
        }
        AppSdk.sndSetAudioDevBlock();
        String number;

        // In an answered conference the route is switched using the number of the last call in the
        // list; otherwise the current call's number is used.
        if (currentCall.isMultiparty() && currentCall.isRealAnswer()) {
            number = CallManager.getInstance().getCallList().getLast().getCallNumber();
        } else {
            number = currentCall.getCallNumber();
        }
        CallManager.getInstance().switchSpeakerRoute(audioManager, context, number);
        // The route-changing flag is raised after the switch, and the view is redrawn only while
        // attached.
        CallManager.getInstance().setRouteChanging(true);
        if (isAttached()) listener.showCurrentCall(currentCall);
    }

    /**
     * Rotates the list: the first call is held and moved to the end, and the new first call is
     * resumed. For example, [A, B] becomes [B, A] with A held and B active. The layout is
     * multi-call when the new call's video status is above VideoRing, single-call otherwise.
     */
    void switchCall() {
        Logger.info("通话界面 切换通话");
        if (ensureCallExists()) return;
        InCallModel firstCall = callList.getFirst();
        CallManager.getInstance().holdCall(firstCall);
        callList.removeFirst();
        callList.add(firstCall);
        currentCall = callList.getFirst();
        CallManager.getInstance().unHoldCall(currentCall);
        // Audio routing follows the newly active call's number.
        AudioRouteManager.getInstance().updateAudioRoute(CallManager.getInstance().getAudioRoute(), currentCall.getCallNumber());
        listener.showCurrentCall(currentCall);
        if (currentCall.getVideoStatus() > VideoStatus.VideoRing.ordinal())
            listener.showMultiCalls(callList);
        else listener.showSingleCalls(callList);
    }

    /**
     * Holds the current call and marks a transfer as in progress before opening the transfer
     * picker; the flag is cleared by cancelTransfer or confirmTransfer. The type is passed to the
     * fragment under "data".
     */
    public void transferCall(int type) {
        Logger.info("通话界面 按转移按钮 type=%d (0:咨询转 1:盲转)", type);
        FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_transfer_call", null);
        if (ensureCallExists()) return;
        CallManager.getInstance().holdCall(currentCall);
        CallManager.getInstance().setTransferring(true);

        if (isAttached()) {
            Fragment fragment = new InCallTransferFragment();
            Bundle bundle = new Bundle();
            bundle.putString("number", currentCall.getCallNumber());
            bundle.putInt("data", type);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * A voice call asks for the camera permission first: granting switches to video with 1, denial
     * sends 0. Any other call is switched back with 0 and its preview status is cleared.
     */
    void switchToVideo(Fragment fragment) {
        if (ensureCallExists()) return;
        if (currentCall.getVideoStatus() == VideoStatus.Voice.ordinal()) {
            // The float-window call-view flag stays set while the permission dialog is open and is
            // cleared in both outcomes.
            FloatWindowManager.getInstance().setHasCallView(true);
            PermissionManager.getInstance().requestFragmentPermissionsWithDialog(fragment, new PermissionRequester.PermissionListener() {
                @Override
                public void onSuccessful(List<String> allGranted) {
                    VideoCallManager.getInstance().refreshCaptureDevices();
                    FloatWindowManager.getInstance().setHasCallView(false);
                    // The listener reads currentCall when the result arrives, so it uses whichever
                    // call is current at that moment.
                    AppSdk3.switchVideo(currentCall.getCallId(), 1);
                    listener.onCallSwitched();
                    VideoCallManager.getInstance().showWwanTip();
                }

                @Override
                public void onFailure(List<String> deniedList) {
                    FloatWindowManager.getInstance().setHasCallView(false);
                    AppSdk3.switchVideo(currentCall.getCallId(), 0);
                }
            }, Manifest.permission.CAMERA);
        } else {
            AppSdk3.switchVideo(currentCall.getCallId(), 0);
            currentCall.setPreviewStatus("");
        }
    }

    /**
     * Shows the conference picker, holds every member, and turns on conference mode with mute
     * cleared for all calls.
     */
    void startMultipartyCall() {
        Logger.info("通话界面 按下多方通话按钮");
        FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_multi_call", null);
        if (ensureCallExists()) return;
        if (isAttached()) {
            Fragment fragment = new MultipartyCallFragment();
            Bundle bundle = new Bundle();
            bundle.putString("number", currentCall.getCallNumber());
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
        CallManager.getInstance().holdAllMembers();
        // Only a non-conference call has its own mute cleared here.
        if (currentCall.isMute() && !currentCall.isMultiparty()) {
            currentCall.setMute(false);
        }
        // A lone call is marked "answer" before it joins the conference.
        if (CallManager.getInstance().isSingleCall())
            currentCall.setCallStatus("answer");
        CallManager.getInstance().setAllMuted(false);
        CallManager.getInstance().setConferenceMode(true);
    }

    /**
     * Submits the dial task and then shows the single-call layout at once, without waiting for the
     * dial result; the layout is video when the video status is above Voice.
     */
    void placeCallAsync() {
        FutureTask<Void> task = new FutureTask<>(this::placeCall);
        ThreadPoolManager.getInstance().submitCallTask(task);
        if (currentCall.getVideoStatus() > VideoStatus.Voice.ordinal())
            listener.showSingleVideo(currentCall);
        else listener.showSingleVoice(currentCall);
    }

    /**
     * The flip cancel runs on the call task queue, so it waits behind any dial task already
     * queued.
     */
    void cancelFlipAsync() {
        if (ensureCallExists()) return;
        FutureTask<Void> task = new FutureTask<>(this::cancelFlipCall);
        ThreadPoolManager.getInstance().submitCallTask(task);
    }

    /**
     * The first call is hung up only when it is marked as the transfer call; the transfer flag is
     * cleared either way and the view is redrawn.
     */
    public void cancelTransfer() {
        Logger.info("通话界面 取消转移");
        if (ensureCallExists()) return;
        InCallModel firstCall = callList.getFirst();
        if (CallManager.getInstance().isCallKitActive()) {
            // With CallKit active, a disconnect cause of 0 is set for the first call's number
            // before it ends.
            CallKitManager.instance.setCallDisconnectCause(firstCall.getCallNumber(), 0);
        }
        if (firstCall.isTransfer()) {
            CallManager.getInstance().hangUpCall(firstCall.getCallId(), context);
        }
        CallManager.getInstance().setTransferring(false);
        // the consult call is gone from the list here; the library's report of its end brings no event
        refreshCallView();
    }

    /**
     * Runs on the call pool. When at least two calls exist, the first is resumed and the second
     * call's id is passed with the first call's id to CallManager.transferCall. The transfer flag
     * is cleared even when fewer than two calls exist.
     */
    public void confirmTransfer() {
        if (ensureCallExists()) return;
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Logger.info("通话界面 确认转移");
                if (callList != null && callList.size() > 1) {
                    int firstCallId = callList.getFirst().getCallId();
                    int secondCallId = callList.get(1).getCallId();
                    AppSdk3.unHoldCall(firstCallId, callList.getFirst().getHoldStatus());
                    CallManager.getInstance().transferCall(secondCallId, firstCallId, 0);
                }
                CallManager.getInstance().setTransferring(false);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Back on the main thread: an empty list ends all calls; otherwise the first call
                // becomes current, unmuted and resumed if held, and the single-voice layout is
                // shown.
                if (callList.size() == 0) {
                    CallManager.getInstance().finishAllCalls(context);
                } else {
                    currentCall = callList.getFirst();
                    currentCall.setMute(false);
                    if (currentCall.isHold()) {
                        CallManager.getInstance().unHoldCall(currentCall);
                    }
                    if (isAttached()) listener.showSingleVoice(callList.getFirst());
                }
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getCallPool());
    }

    /**
     * Opens the keypad fragment with the current call's id under "from" and its number under
     * "number".
     */
    void showKeypad() {
        Logger.info("通话界面 按下键盘按钮");
        if (ensureCallExists()) return;
        Fragment fragment = new InCallSignatureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", currentCall.getCallId());
        bundle.putString("number", currentCall.getCallNumber());
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Ends the current call. An accepted, answered conference call ends the whole conference; any
     * other conference member is ended alone and the remaining members are resumed.
     */
    public void holdCurrentCall() {
        Logger.info("通话界面 挂断当前通话 总通话数=" + CallManager.getInstance().getCallCount());
        if (ensureCallExists()) return;
        Logger.info("通话界面 挂断当前通话 当前通话=" + currentCall);
        int callId = currentCall.getCallId();
        String callNumber = currentCall.getCallNumber();
        if (currentCall.isMultiparty()) {
            // In conference
            if (currentCall.isAccept() && currentCall.isRealAnswer()) {
                CallManager.getInstance().hangUpConference(context);
            } else {
                // An id of -1 means the call has not been dialed yet, so the first call is ended
                // through hangUpFirstCall instead of by id.
                if (callId != -1) CallManager.getInstance().hangUpCall(callId, context);
                else CallManager.getInstance().hangUpFirstCall(context, false);
                CallManager.getInstance().unHoldAllMembers();
            }
        } else {
            if (callId != -1) CallManager.getInstance().hangUpCall(callId, context);
            else CallManager.getInstance().hangUpFirstCall(context, false);
            if (CallManager.getInstance().isCallKitActive()) {
                CallKitManager.instance.setCallDisconnectCause(callNumber, 0);
            }
            // Outside a conference the pending call is cleared after hanging up, and CallKit gets
            // a disconnect cause of 0 when active.
            CallManager.getInstance().setPendingCall(null);
        }
        // a call left (one of two ended) is shown; the library's report of the end brings no event
        if (CallManager.getInstance().hasCalls()) refreshCallView();
    }

    /**
     * In an answered conference it holds or resumes all members together, depending on whether all
     * are held, and clears mute. Otherwise it toggles hold on the current call alone.
     */
    public void toggleHoldOrAnswer() {
        if (ensureCallExists()) return;
        if (CallManager.getInstance().isConferenceMode() && currentCall.isRealAnswer()) {
            currentCall.setMute(false);
            CallManager.getInstance().setAllMuted(false);
            if (CallManager.getInstance().isAllHeld()) CallManager.getInstance().unHoldAllMembers();
            else CallManager.getInstance().holdAllMembers();
        } else {
            if (!currentCall.isHold()) CallManager.getInstance().holdCall(currentCall);
            else CallManager.getInstance().unHoldCall(currentCall);
        }
        // The redraw is skipped during a video call.
        if (isAttached() && !VideoCallManager.getInstance().isVideoCall()) {
            refreshCallView();
        }
    }

    void showMultipartyManager() {
        if (ensureCallExists()) return;
        // The conference manager is shown without animation.
        if (isAttached()) replaceFragment(new MultipartyCallManagerFragment(), false);
    }

    public void toggleMute() {
        Logger.info("通话界面 按下静音按钮");
        if (ensureCallExists()) return;
        // In a conference, mute applies to all calls and is chosen by whether all are already
        // muted. A single call is muted or unmuted only after it has been accepted.
        if (currentCall.isMultiparty()) {
            if (CallManager.getInstance().isAllMuted())
                CallManager.getInstance().unMuteAllCalls(false);
            else CallManager.getInstance().muteAllCalls();
        } else {
            if (currentCall.isAccept()) {
                if (currentCall.isMute()) CallManager.getInstance().unMuteCall(currentCall);
                else CallManager.getInstance().muteCall(currentCall);
            }
        }
        if (isAttached()) listener.showCurrentCall(currentCall);

    }

    public void toggleRecord() {
        Logger.info("通话界面 按下录音按钮");
        if (ensureCallExists()) return;
        // In conference mode on a supported server, every member goes through recordCall when none
        // is recording; when any is, only the recording members do.
        if (CallManager.getInstance().isConferenceMode() && LoginManager.getInstance().isSupportedServer()) {
            LinkedList<InCallModel> callModelList = CallManager.getInstance().getCallList();
            boolean hasRecordingCall = CallManager.getInstance().hasRecordingCall(callModelList);
            for (InCallModel callModel : callModelList) {
                if (hasRecordingCall) {
                    if (callModel.isRecord()) recordCall(callModel);
                } else recordCall(callModel);
            }
        } else {
            recordCall(currentCall);
        }
    }

    /**
     * When detached, only the cached call references are dropped and nothing is drawn.
     */
    public void refreshCallView() {
        if (!isAttached()) {
            callList = null;
            currentCall = null;
            return;
        }
        if (ensureCallExists()) return;
        CallType currentCallType = CallManager.getInstance().getCurrentCallType();
        Logger.info("refresh:" + currentCallType.name());
        switch (currentCallType) {
            // A Null type closes the screen in the same way as ensureCallExists when no calls
            // remain.
            case Null:
                Logger.info("通话界面 refresh callId is null");
                CallManager.getInstance().finishAllCalls(context);
                ((Activity) context).finish();
                callList = null;
                currentCall = null;
                break;
            case Ring:
                listener.showRing(currentCall);
                break;
            case Calling:
                if (currentCall.getVideoStatus() == VideoStatus.Voice.ordinal()) {
                    listener.showCallingVoice(currentCall);
                } else {
                    listener.showCallingVideo(currentCall);
                }
                break;
            case SingleCall:
                if (currentCall.getVideoStatus() == VideoStatus.Voice.ordinal()) {
                    listener.showSingleVoice(currentCall);
                } else {
                    listener.showSingleVideo(currentCall);
                }
                break;
            case CallWaiting:
                // For a waiting voice call, the audio route follows the last call in the list,
                // which is the waiting one, and then the single-calls layout is drawn.
                if (currentCall.getVideoStatus() == VideoStatus.Voice.ordinal()) {
                    if (audioManager != null) {
                        InCallModel waitingCall = callList.getLast();
                        AudioRouteManager.getInstance().updateAudioRoute(CallManager.getInstance().getAudioRoute(), waitingCall.getCallNumber());
                    }
                    listener.showSingleCalls(callList);
                } else {
                    listener.showMultiCalls(callList);
                }
                break;
            case CallWaitingRing:
                listener.showCallWaitingRing(callList);
                break;
            case MultiPartyCall:
                listener.showMultiPartyCall(callList);
                break;
            case MultiPartyRing:
                listener.showMultiPartyRing(callList);
                break;
            case CallTransfer:
                listener.showCallTransfer(callList);
                break;
            case CallFlip:
                listener.showCallFlip(currentCall);
                break;
            case ThreeCall:
                listener.showThreeCall(callList);
                break;
        }
    }
}
