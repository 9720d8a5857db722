/*
 * Drives the in-call screen for voice, video and door-preview calls. An InCallPresenter created
 * with this fragment as its view calls back into the InCallView methods here (single call,
 * ringing, call waiting, transfer, multiparty, hold); each hides or shows the contact panels,
 * video windows and buttons and usually ends in updateCallButtons, which refreshes the action
 * panel through updateCallState. Call state is read from the CallManager and VideoCallManager
 * singletons, with the head of the call list treated as the current call. EventBus subscribers
 * react to device, record, video, scale, audio-route, flip, network-level, conference and agent
 * events, mostly by asking the presenter to refreshCallView, and sticky subscribers remove their
 * event once handled. findView must run first to bind views, create the presenter, start or
 * refresh the call and attach listeners; the fragment is also the SurfaceTextureListener that
 * decides what each video texture renders.
 */
package com.jaltalin.linkus.business.call;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.business.setting.quality.CallQualityPopupView;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.LifecycleCallback;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.vo.CallDeviceVo;
import com.jaltalin.linkus.widget.AvatarImageView;
import com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipPopupView;

import app.blur.BlurUtil;
import app.blur.MediaUtil;
import app.directory.ExtensionManager;
import app.login.CallManager;
import app.login.FloatWindowManager;
import app.login.PermissionManager;
import app.login.VideoCallManager;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import app.incall.InCallDialPadGuide;

import app.call.CallType;
import app.call.InCallView;
import app.call.VideoStatus;
import app.call.VideoUiType;

import permission.PermissionRequester;

import log.Logger;

import com.lxj.xpopup.XPopup;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;
import event.AudioRouteEvent;
import event.CallDeviceEvent;
import event.CallStateChangedEvent;
import event.CallWaitingEvent;
import event.ConferenceMutePopEvent;
import event.NetWorkLevelEvent;
import event.RecordEvent;
import event.ScaleChangedEvent;
import event.SwitchFlipEvent;
import event.SwitchVideoEvent;

/**
 * 通话界面
 */
public class InCallFragment extends InCallRelatedFragment implements InCallView, TextureView.SurfaceTextureListener {

    /**
     * Last SurfaceTexture handed to VideoCallManager for the small and the big window; both are
     * assigned only in onSurfaceTextureAvailable.
     */
    private SurfaceTexture smallSurface;
    private SurfaceTexture fullSurface;

    /**
     * Result codes compared in onAgentEvent: a result of 1 unholds all members, a result of 0
     * clears transferring and unholds the first call. They are static but not final, so code in
     * this package could change which results match.
     */
    static int agentEventResumeCode = 1;
    static int agentEventHoldCode = 0;

    /**
     * Action panel built over the fragment's view in initViews; its key presses arrive in
     * onRemoteKey and its items are redrawn by updateCallState.
     */
    private InCallDialPadGuide callActionPanel;
    /**
     * Created in findView with this fragment as its view; nearly every event handler here ends by
     * asking it to refreshCallView, and the UI actions in onRemoteKey are delegated to it.
     */
    private InCallPresenter callController;
    /**
     * Strip showing the held call during call waiting; showHoldInfo fills it and tapping it
     * switches between the two calls.
     */
    private LinearLayout switchLayout;
    private AvatarImageView switchAvatar;
    private TextView switchCallName;
    /**
     * Counts how long the held call has been on hold; its base is derived in showHoldInfo.
     */
    private Chronometer callTimer;
    /**
     * Main contact panel used by voice and ringing layouts; holdContact below shows the second
     * party (transfer source, held call or group).
     */
    private InCallContractItem centerContact;
    private InCallContractItem holdContact;

    /**
     * Shown instead of centerContact for connected video and door preview, and hidden with the
     * dial pad.
     */
    private InCallContractItem videoContact;//视频对方信息
    /**
     * Background that receives the blurred photo of the caller, the group or the logged-in
     * extension depending on layout.
     */
    private ConstraintLayout ringBackground;
    /**
     * Non-null while the call-waiting page is on the back stack; onCallWaitingRing adds a page
     * only while this is null and popCallWaitingFragment resets it.
     */
    private CallWaitingFragment callWaitingFragment;
    /**
     * Quality button: opens the quality popup and its icon follows the network level event.
     */
    private ClickImageView qualityButton;
    /**
     * Shown only for multiparty calls, in place of the quality button.
     */
    private ClickImageView callsManagerButton;

    private VideoView smallVideoView;//小窗
    private VideoView fullVideoView;//大窗

    /**
     * TextureViews taken lazily from the two VideoViews by showRemoteVideo and showLocalVideo;
     * onDestroyView detaches their listener and nulls them so a new view fetches fresh ones.
     */
    private TextureView smallTexture;//视频通话小窗
    private TextureView fullTexture;//视频通话大窗

    /**
     * Opens the floating window; hidden with the dial pad in video layouts.
     */
    private ClickImageView zoomOutButton;
    /**
     * Camera flip button, shown only for connected or ringing video with the dial pad visible.
     */
    private ClickImageView overturnButton;

    /**
     * Both dialogs are null whenever no dialog is open: their dismiss and cancel listeners reset
     * the field, and the unmute dialog is only built while its field is null.
     */
    private AlertDialog videoInviteDialog;
    private AlertDialog webConferenceDialog;


    /**
     * Hands the fragment_incall layout resource to the parent fragment's constructor.
     */
    public InCallFragment() {
        super(R.layout.fragment_incall);
    }


    /**
     * Maps a SIP response status code to a bottom toast. 404 and 603 share the wrong-number toast
     * and, like 503, show it only when the number has no call logs; a fixed list of other codes
     * shows the unknown-error text with the code appended, so 500 shows that text followed by
     * "500"; a code in none of the branches, such as 401 or 200, shows nothing.
     */
    private void showSipError(int errorCode, String number) {
        if (errorCode != 404 && errorCode != 603) {
            if (errorCode == 486) {
                ToastUtils.showBottomToast(R.string.sip_extbusy);
            } else if (errorCode == 408) {
                ToastUtils.showBottomToast(R.string.sip_request_timeout);
            } else if (errorCode == 480) {
                ToastUtils.showBottomToast(R.string.sip_noresponse);
            } else if (errorCode == 410) {
                ToastUtils.showBottomToast(R.string.sip_number_change);
            } else if (errorCode == 484) {
                ToastUtils.showBottomToast(R.string.sip_number_invalid);
            } else if (errorCode == 488) {
                ToastUtils.showBottomToast(R.string.sip_notacceptable);
            } else if (errorCode == 403) {
                ToastUtils.showBottomToast(R.string.sip_forbidden);
            } else if (errorCode == 400) {
                ToastUtils.showBottomToast(R.string.sip_bad_request);
            } else if (errorCode == 502) {
                ToastUtils.showBottomToast(R.string.nonetworktip_error);
            } else if (errorCode == 503) {
                // A busy trunk is reported only for numbers never seen in the call logs.
                if (!AppManager.hasCallLogs(number)) {
                    ToastUtils.showBottomToast(R.string.sip_trunkbusy);
                }
            } else if (errorCode == 402 || errorCode == 405
                    || errorCode == 406 || errorCode == 407
                    || errorCode == 413 || errorCode == 414
                    || errorCode == 415 || errorCode == 416
                    || errorCode == 420 || errorCode == 421
                    || errorCode == 423 || errorCode == 481
                    || errorCode == 482 || errorCode == 483
                    || errorCode == 485 || errorCode == 491
                    || errorCode == 493 || errorCode == 500
                    || errorCode == 501 || errorCode == 504
                    || errorCode == 505 || errorCode == 513
                    || errorCode == 600 || errorCode == 604
                    || errorCode == 606) {
                // The code is appended right after the localized text with no separator.
                ToastUtils.showBottomToastText(getResources().getString(R.string.sip_unknown) + "" + errorCode);
            }
        } else {
            // Reached only for 404 and 603.
            if (!AppManager.hasCallLogs(number)) {
                ToastUtils.showBottomToast(R.string.sip_wrongnumber);
            }
        }
    }

    /**
     * 如果first为空，则使用second，否则使用first
     */
    private String firstNonEmpty(String first, String second) {
        // TextUtils.isEmpty treats null as empty, so a null name also falls back to the number.
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * Returns the head of the call list; with no calls it finishes the host activity and returns
     * null, so every caller must null-check and expect the screen to close.
     */
    private InCallModel getFirstCallModel() {
        if (CallManager.getInstance().hasCalls()) {
            return CallManager.getInstance().getCallList().getFirst();
        }
        activity.finish();
        return null;
    }

    /**
     * 更新通话联系人信息，视频与普通通话分别处理
     *
     * @param model 模型
     */
    private void updateContactItems(InCallModel model) {
        // Voice and ringing video use the centered contact, connected video and door preview use
        // the video overlay, and hiding the dial pad hides whichever panel is in use. The voice
        // branch still fills the panel while hidden, whereas the video branch fills it only when
        // shown. Null and DoorPreviewRing match no case and leave both panels as they were.
        VideoUiType videoUiType = VideoCallManager.getInstance().getVideoUiType(model);
        switch (videoUiType) {
            case Voice:
            case VideoRing:
                videoContact.setVisibility(View.GONE);
                if (VideoCallManager.getInstance().isHideDialPad()) {
                    centerContact.setVisibility(View.GONE);
                } else {
                    centerContact.setVisibility(View.VISIBLE);
                }
                centerContact.setContact(model, true);
                centerContact.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                centerContact.setTimerText(model);
                break;

            case DoorPreview:
            case Video:
                centerContact.setVisibility(View.GONE);
                if (VideoCallManager.getInstance().isHideDialPad()) {
                    videoContact.setVisibility(View.GONE);
                } else {
                    videoContact.setVisibility(View.VISIBLE);
                    videoContact.setContact(model, true);
                    videoContact.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    videoContact.setTimerText(model);
                }
                break;
        }
    }

    /**
     * Builds a fresh CallQualityPopupView each time; it is destroyed on dismiss, cannot be dragged
     * and draws no shadow.
     */
    private void showCallQualityPopup() {
        new XPopup.Builder(activity)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .asCustom(new CallQualityPopupView(activity))
                .show();
    }

    /**
     * Media-button play is ignored; pause, which the log records as a headset hang-up, calls
     * holdCurrentCall on the presenter.
     */
    private void registerRemoteControl() {
        RemoteControlHelper.getInstance().setListener(new RemoteControlHelper.Listener() {

            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
                Logger.info("通话界面 耳机挂断当前通话 总通话数="
                        + CallManager.getInstance().getCallList().size());
                callController.holdCurrentCall();
            }
        });
    }

    /**
     * Looks up every view field once; must run before the presenter is created and before
     * bindListeners, which dereference these fields.
     */
    private void initViews(View view) {
        switchLayout = view.findViewById(R.id.ll_switch);//切换布局
        switchAvatar = view.findViewById(R.id.civ_switch_avatar);
        switchCallName = view.findViewById(R.id.tv_switch_call_name);
        callTimer = view.findViewById(R.id.tv_incall_time);
        centerContact = view.findViewById(R.id.incall_center_contact);
        videoContact = view.findViewById(R.id.incall_contact_video);
        ringBackground = view.findViewById(R.id.fl_ring_bg);
        holdContact = view.findViewById(R.id.incall_hold_contact);
        qualityButton = view.findViewById(R.id.iv_report_call_quality);
        callsManagerButton = view.findViewById(R.id.iv_calls_manager);
        zoomOutButton = view.findViewById(R.id.iv_zoom_out);
        overturnButton = view.findViewById(R.id.iv_overturn);
        smallVideoView = view.findViewById(R.id.fl_small);
        fullVideoView = view.findViewById(R.id.fl_full);
        callActionPanel = new InCallDialPadGuide(getActivity(), view);
    }

    // 等待当前通话被接听，最多约1秒，然后关闭等待页面
    private void popCallWaitingFragment() {
        InCallModel firstCall = CallManager.getInstance().getFirstCall();
        // Polls every 50 ms for at most 20 rounds, about one second in total, on the calling
        // thread; with no first call the loop never starts and the page is popped at once, and an
        // interrupt becomes a RuntimeException.
        for (int i = 0; firstCall != null && !firstCall.isAccept(); i++) {
            if (i == 20) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Pops synchronously so the field can be cleared right after, letting a later
        // onCallWaitingRing add a new page.
        activity.getSupportFragmentManager().popBackStackImmediate();

        callWaitingFragment = null;
    }

    /**
     * Accepting a remote video request first asks for the camera permission. On refusal the call
     * is answered with 0, the same value the reject button sends; on grant the capture devices are
     * refreshed, any pending switch task is cancelled, the call is answered with 1 and the
     * mobile-data tip is shown. Both paths clear the float window call-view flag set when the
     * dialog opened.
     */
    private void onVideoInviteAccepted(final InCallModel model, DialogInterface dialog, int which) {
        PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
            @Override
            public void onFailure(List<String> permissions) {
                FloatWindowManager.getInstance().setHasCallView(false);
                AppSdk3.switchVideo(model.getCallId(), 0);
            }

            @Override
            public void onSuccessful(List<String> permissions) {
                VideoCallManager.getInstance().refreshCaptureDevices();
                FloatWindowManager.getInstance().setHasCallView(false);
                VideoCallManager.getInstance().cancelSwitchTask();
                AppSdk3.switchVideo(model.getCallId(), 1);
                VideoCallManager.getInstance().showWwanTip();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Reject button of the video invite dialog: sends 0 for the call id.
     */
    private static void onVideoInviteRejected(InCallModel model, DialogInterface dialog, int which) {
        AppSdk3.switchVideo(model.getCallId(), 0);
    }

    /**
     * Dismiss and cancel both reset the field, so handleVideoEvent finds no open dialog
     * afterwards.
     */
    private void onVideoDialogDismissed(DialogInterface dialog) {
        videoInviteDialog = null;
    }

    private void onVideoDialogCancelled(DialogInterface dialog) {
        videoInviteDialog = null;
    }

    /**
     * Confirm button of the web conference dialog unmutes the given call.
     */
    private static void onUnmuteConfirmed(final InCallModel model, DialogInterface dialog, int which) {
        CallManager.getInstance().unMuteCall(model);
    }

    /**
     * Cancel does nothing itself; the dismiss listener still resets webConferenceDialog.
     */
    private static void onUnmuteCancelled(DialogInterface dialog, int which) {
    }

    private void onUnmuteDialogDismissed(DialogInterface dialog) {
        webConferenceDialog = null;
    }

    private void onUnmuteDialogCancelled(DialogInterface dialog) {
        webConferenceDialog = null;
    }

    /**
     * Stops whatever MediaUtil is playing; being static it can be posted as a method reference
     * that captures no fragment.
     */
    private static void clearNotifications() {
        MediaUtil.getInstance().stopPlay();
    }

    /**
     * @param keycode 拨号盘按键编号
     */
    private void onRemoteKey(int keycode) {
        // Routes action panel key codes to presenter actions: 4 multiparty, 6 keypad, 8 and 9
        // transfer with argument 0 or 1, 0 hold or answer, 7 record, 10 flip popup, 12 cancel and
        // 11 confirm transfer, 3 holdCurrentCall, 1 mute, 2 audio device, 13 cancel flip, 5 switch
        // to video. Any other code is ignored.
        if (keycode == 4) {
            callController.startMultipartyCall();
        } else if (keycode == 6) {
            callController.showKeypad();
        } else if (keycode == 8) {
            callController.transferCall(0);
        } else if (keycode == 9) {
            callController.transferCall(1);
        } else if (keycode == 0) {
            Logger.info("通话界面 按下hold按钮");
            callController.toggleHoldOrAnswer();
        } else if (keycode == 7) {
            callController.toggleRecord();
        } else if (keycode == 10) {
            Logger.info("通话界面 按下call flip按钮");
            // Lists the flip devices from CallManager; the entry the user picks is passed to
            // switchDevice.
            new XPopup.Builder(activity)
                    .moveUpToKeyboard(false)
                    .enableDrag(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(new SwitchAndFlipPopupView(activity, CallManager.getInstance().buildFlipDeviceList(), false, InCallFragment.this::switchDevice))
                    .show();
        } else if (keycode == 12) {
            callController.cancelTransfer();
        } else if (keycode == 11) {
            callController.confirmTransfer();
        } else if (keycode == 3) {
            callController.holdCurrentCall();
        } else if (keycode == 1) {
            callController.toggleMute();
        } else if (keycode == 2) {
            callController.switchAudioDevice();
        } else if (keycode == 13) {
            callController.cancelFlipAsync();
        } else if (keycode == 5) {
            callController.switchToVideo(InCallFragment.this);
        }
    }

    private void onTransferClick(View view) {
        // Ignored while the first call is mid-transfer; with no calls the check is false and the
        // switch goes ahead.
        boolean isTransfer = CallManager.getInstance().hasCalls()
                && CallManager.getInstance().getCallList().getFirst().isTransfer();
        if (isTransfer) {
            return;
        }
        // Clicks on holdContact are disabled for the duration of switchCall and re-enabled after
        // it returns.
        holdContact.setClickable(false);
        callController.switchCall();
        holdContact.setClickable(true);
    }

    private void onQualityClick(View view) {
        showCallQualityPopup();
    }

    private void onCallsManagerClick(View view) {
        callController.showMultipartyManager();
    }

    /**
     * Swaps which window carries the remote stream by flipping the first call's showRemoteSmall
     * flag, then hides both views and shows them again via showRemoteVideo and showLocalVideo;
     * onSurfaceTextureAvailable reads the flag to give one texture the remote stream and the other
     * the local preview.
     */
    private void onSmallWindowClick(View view) {
        InCallModel firstCall = CallManager.getInstance().getCallList().getFirst();
        if (firstCall == null) {
            CallManager.getInstance().finishAllCalls(getContext());
            return;
        }
        firstCall.setShowRemoteSmall(!firstCall.isShowRemoteSmall());
        Logger.debug(firstCall.isShowRemoteSmall() ? "" : "");
        Logger.debug("switch window GONE");
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        showRemoteVideo();
        showLocalVideo();
    }

    private void onFullWindowClick(View view) {
        // The flag flips before the null check, so it changes even when there is no first call.
        // For voice layouts updateCallButtons sets it back to false, so the toggle only sticks for
        // video types.
        boolean hideDialpad = VideoCallManager.getInstance().isHideDialPad();
        VideoCallManager.getInstance().setHideDialPad(!hideDialpad);
        CallType currentCallType = CallManager.getInstance().getCurrentCallType();
        InCallModel firstCall = CallManager.getInstance().getFirstCall();
        if (firstCall == null) {
            return;
        }
        updateCallButtons(currentCallType, firstCall);
        updateContactItems(firstCall);
    }

    private void onZoomOutClick(View view) {
        FloatWindowManager.getInstance().showFloatWindow(activity);
    }

    /**
     * Runs the flip on the call thread pool: stores the chosen device URI on the first call, calls
     * flipCall and clears the URI again when the result is non-zero. The argument is cast to
     * CallDeviceVo, the type supplied by the flip popup.
     */
    private void switchDevice(Object device) {
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                CallDeviceVo vo = (CallDeviceVo) device;
                InCallModel inCallModel = CallManager.getInstance().getCallList().getFirst();
                inCallModel.setDeviceUri(vo.getDevice_uri());
                int code = CallManager.getInstance().flipCall(inCallModel, true);
                if (code != 0) {
                    inCallModel.setDeviceUri("");
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                super.onPostExecute(code);
                // 0 is success with no toast; -9001000 and -9002000 each get their own message and
                // any other non-zero result gets the generic failure toast.
                if (code == -9001000) {
                    ToastUtils.showBottomToast(R.string.nonetworktip_error);
                } else if (code == -9002000) {
                    ToastUtils.showBottomToast(R.string.call_connect_server);
                } else if (code != 0) {
                    ToastUtils.showBottomToast(R.string.cti_faild);
                }
            }

        }.executeOnExecutor2(ThreadPoolManager.getInstance().getCallPool());
    }

    /**
     * Reacts to calls from the system phone through App's call state listener; findView registers
     * it only when CallKit is not active and onDestroy removes it. The callbacks are named by the
     * log lines: onStart for a system ring, onStop for a rejected one, onPause for a hung-up one
     * and onResume for an answered one.
     */
    private void registerCallListener() {
        App.getInstance().setCallStateListener(new LifecycleCallback() {

            @Override
            public void onStart() {
                Logger.info("通话界面 系统来电响铃");
                // Moves the whole task to the back so the system call screen comes forward.
                activity.moveTaskToBack(true);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.Q)
            public void onStop() {
                Logger.info("通话界面 系统来电拒接");
                SystemUtils.bringToFront(activity);
                clearNotificationsDelayed();
            }

            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onPause() {
                Logger.info("通话界面 系统来电挂断");
                // Waits one second on the callback's thread before bringing the activity back to
                // the front.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SystemUtils.bringToFront(activity);
                // In conference mode the presenter toggles hold on the SDK handler; otherwise the
                // first call is unheld directly and the view refreshed on that handler.
                if (CallManager.getInstance().isConferenceMode()) {
                    if (callController != null) {
                        AppSdk.handler.post(this::toggleHoldOnHangUp);
                    }
                } else {
                    //解hold当前通话
                    if (CallManager.getInstance().hasCalls()) {
                        InCallModel firstCall = CallManager.getInstance().getCallList().getFirst();
                        InCallModel lastCall = CallManager.getInstance().getCallList().getLast();
                        CallManager.getInstance().unHoldCall(firstCall);
                        if (firstCall != lastCall) {
                            Logger.info("通话界面 多通通话 解hold当前通话 callId=" + firstCall.getCallId());
                        } else {
                            Logger.info("通话界面 恢复一通通话 解hold当前通话 callId=" + firstCall.getCallId());
                        }
                    }
                    if (callController != null) {
                        AppSdk.handler.post(this::refreshOnHangUp);
                    }
                }
                // Both the stop and the pause path stop media playback 1.5 seconds later.
                clearNotificationsDelayed();
            }

            @Override
            public void onResume() {
                Logger.info("通话界面 系统来电接听");

                // In conference mode only the hold toggle is posted, and the early return skips
                // the final no-calls check.
                if (CallManager.getInstance().isConferenceMode()) {
                    if (callController != null) {
                        AppSdk.handler.post(this::toggleHoldOnAnswer);
                    }
                    return;
                } else {
                    // hold已接听的通话，挂断未接听的通话
                    InCallModel lastCall = null;
                    if (CallManager.getInstance().hasCalls()) {
                        // Every accepted call is held; among unaccepted calls the last one in list
                        // order is kept, so with several unaccepted calls only that one is ended.
                        for (InCallModel call : CallManager.getInstance().getCallList()) {
                            if (call.isAccept()) {
                                Logger.info("通话界面 hold当前通话 callId=" + call.getCallId());
                                CallManager.getInstance().holdCall(call);
                            } else {
                                lastCall = call;
                            }
                        }
                    }

                    if (lastCall != null) {
                        Logger.info("通话界面 挂断当前通话 callId=" + lastCall.getCallId());
                        // An outgoing unaccepted call is hung up; an incoming one is answered
                        // busy.
                        if (lastCall.isCallOut()) {
                            CallManager.getInstance().hangUpCall(lastCall.getCallId(), activity);
                        } else {
                            CallManager.getInstance().answerBusy(lastCall.getCallId(), activity);
                        }
                    }


                    if (callController != null) {
                        AppSdk.handler.post(this::refreshOnAnswer);
                    }
                }

                // Closes the call screen if no calls remain at this point.
                if (!CallManager.getInstance().hasCalls()) {
                    CallManager.getInstance().finishAllCalls(activity);
                }
            }

            // Method-reference targets for the handler posts above; callController is read when
            // the post runs, not when it is queued.
            private void toggleHoldOnAnswer() {
                callController.toggleHoldOrAnswer();
            }

            private void refreshOnAnswer() {
                callController.refreshCallView();
            }

            private void toggleHoldOnHangUp() {
                callController.toggleHoldOrAnswer();
            }

            private void refreshOnHangUp() {
                callController.refreshCallView();
            }

        });
    }


    private void clearNotificationsDelayed() {
        // Posted on the SDK handler with a 1500 ms delay.
        AppSdk.handler.postDelayed(InCallFragment::clearNotifications, 1500);
    }

    /**
     * 显示对方，主窗口
     */
    private void showRemoteVideo() {
        // Which stream the big window carries is settled later in onSurfaceTextureAvailable, so
        // with showRemoteSmall set it holds the local preview. The texture is cached and the
        // listener attached only once, until onDestroyView clears them.
        fullVideoView.setVisibility(View.VISIBLE);
        if (fullTexture == null) {
            fullTexture = fullVideoView.getTextureView();
        }
        if (fullTexture.getSurfaceTextureListener() == null) {
            fullTexture.setSurfaceTextureListener(this);
        }
    }

    /**
     * 显示自己，小窗口
     */
    private void showLocalVideo() {
        // Same pattern as showRemoteVideo for the small window; with showRemoteSmall set it
        // carries the remote stream.
        smallVideoView.setVisibility(View.VISIBLE);
        if (smallTexture == null) {
            smallTexture = smallVideoView.getTextureView();
        }
        if (smallTexture.getSurfaceTextureListener() == null) {
            smallTexture.setSurfaceTextureListener(this);
        }
    }

    /**
     * Fills the hold strip with the held call's avatar, its name or the number when the name is
     * empty, and a running hold timer.
     */
    private void showHoldInfo(InCallModel holdModel) {
        switchLayout.setVisibility(View.VISIBLE);
        String photo = AppManager.getPhotoJsonFor(holdModel.getObject());
        switchAvatar.loadAvatar(photo);
        String displayName = firstNonEmpty(holdModel.getCallName(), holdModel.getCallNumber());
        switchCallName.setText(displayName);
        // Chronometer counts from an elapsedRealtime base, so the wall-clock hold duration is
        // subtracted from it: held 90000 ms ago with elapsedRealtime at 500000 gives base 410000,
        // and the timer begins at 90 seconds of elapsed time.
        long elapsedTime = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - holdModel.getHoldStartTime());
        callTimer.setBase(elapsedTime);
        callTimer.setFormat("");
        callTimer.start();
    }

    /**
     * 更新通话界面按钮，按钮取决于呼叫类型，视频通话还取决于是否隐藏dialpad
     *
     * @param callType 类型
     * @param model    模型
     */
    public void updateCallButtons(CallType callType, InCallModel model) {
        // Types declared at or before CallWaitingRing in CallType get no button change and skip
        // updateCallState, so this check depends on the enum's declaration order.
        if (callType.ordinal() <= CallType.CallWaitingRing.ordinal()) {
            return;
        }


        VideoUiType videoUiType = VideoCallManager.getInstance().getVideoUiType(model);
        switch (videoUiType) {
            case DoorPreviewRing:
            case Voice:
                // Multiparty calls show the calls manager instead of the quality button; the voice
                // branch also forces the dial pad back to visible.
                boolean isMultiParty = callType == CallType.MultiPartyCall;
                zoomOutButton.setVisibility(View.VISIBLE);
                qualityButton.setVisibility(isMultiParty ? View.GONE : View.VISIBLE);
                callsManagerButton.setVisibility(isMultiParty ? View.VISIBLE : View.GONE);
                overturnButton.setVisibility(View.GONE);

                callActionPanel.setLayoutVisible(true);
                VideoCallManager.getInstance().setHideDialPad(false);
                break;

            case DoorPreview:
            case Video:
            case VideoRing:
                callsManagerButton.setVisibility(View.GONE);
                if (VideoCallManager.getInstance().isHideDialPad()) {
                    qualityButton.setVisibility(View.GONE);
                    zoomOutButton.setVisibility(View.GONE);
                    overturnButton.setVisibility(View.GONE);

                    callActionPanel.setLayoutVisible(false);
                } else {
                    qualityButton.setVisibility(View.VISIBLE);
                    zoomOutButton.setVisibility(View.VISIBLE);
                    // Door preview never gets the camera flip button.
                    overturnButton.setVisibility(videoUiType != VideoUiType.DoorPreview ? View.VISIBLE : View.GONE);
                    callActionPanel.setLayoutVisible(true);
                }


                break;
            case Null:
                // A Null video type finishes all calls, and the code still falls through to
                // updateCallState.
                CallManager.getInstance().finishAllCalls(getContext());
                break;

        }


        updateCallState(model);
    }

    @Override
    public void onCallConnected(InCallModel inCallModel) {
        // Leaves conference mode and shows only the big video window; the small one stays hidden
        // until another path shows it.
        CallManager.getInstance().setConferenceMode(false);
        holdContact.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        showRemoteVideo();
        updateContactItems(inCallModel);

        // Re-applies the current audio route for this number and takes full audio focus before the
        // buttons are set up as a Calling layout.
        MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), inCallModel.getCallNumber());

        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);


        updateCallButtons(CallType.Calling, inCallModel);
    }


    @Override
    public void showLoading() {
        // Opens the parent's progress dialog with -1; handleVideoEvent closes it.
        showProgressDialog(-1);
    }


    @Override
    public void onCallWaiting(LinkedList<InCallModel> models) {
        CallManager.getInstance().setConferenceMode(false);
        // The list holds the active call first and the held call last; the held one goes to the
        // hold strip while holdContact stays hidden.
        InCallModel active = models.getFirst();
        InCallModel hold = models.getLast();
        String photo = AppManager.getPhotoJsonByNumber(active.getCallNumber());
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), photo);
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        updateContactItems(active);

        showHoldInfo(hold);
        holdContact.setVisibility(View.GONE);
        updateCallButtons(CallType.CallWaiting, active);
    }

    @Override
    public void onTransferRing(LinkedList<InCallModel> models) {
        // Needs at least two models: index 0 is the transfer target shown centered, index 1 the
        // transferring party shown in holdContact. Exactly three models also put the last one in
        // the hold strip.
        InCallModel transferFromModel = models.get(1);
        InCallModel transferToModel = models.getFirst();
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(transferToModel.getCallNumber()));

        Logger.info("通话界面 转移来电UI transferFromModel=" + transferFromModel.toString() + " transferToModel=" + transferToModel);
        holdContact.setVisibility(View.VISIBLE);
        holdContact.setContact(transferFromModel, false);
        holdContact.setTimerText(transferFromModel);

        if (models.size() == 3) {
            showHoldInfo(models.getLast());
        }

        centerContact.setContact(transferToModel, true);
        centerContact.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        centerContact.setTimerText(transferToModel);

        updateCallButtons(CallType.MultiPartyRing, transferToModel);

        VideoUiType type = VideoCallManager.getInstance().getVideoUiType(transferToModel);
        // Video windows are shown only when the target is a connected video call; they are not
        // hidden first on other types.
        if (type == VideoUiType.Video) {
            showRemoteVideo();
            showLocalVideo();
        }
    }

    @Override
    public void updateCallState(InCallModel model) {
        // Accepted calls that are not being transferred get items built for that call; unaccepted
        // or transferring calls get the generic refresh.
        if (model.isAccept()) {
            if (model.isTransfer()) {
                callActionPanel.refreshItems();
            } else {
                callActionPanel.refreshItemsForCall(model);
            }
        } else {
            callActionPanel.refreshItems();
        }
    }

    /**
     * Must run after initViews; findView calls it last.
     */
    public void bindListeners() {
        callActionPanel.setKeyListener(this::onRemoteKey);
        switchLayout.setOnClickListener(this::onTransferClick);
        qualityButton.setOnClickListener(this::onQualityClick);
        callsManagerButton.setOnClickListener(this::onCallsManagerClick);
        smallVideoView.setOnClickListener(this::onSmallWindowClick);
        fullVideoView.setOnClickListener(this::onFullWindowClick);
        zoomOutButton.setOnClickListener(this::onZoomOutClick);
        // NoDoubleClickListener filters rapid repeat taps on the camera flip.
        overturnButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InCallModel firstCall = CallManager.getInstance().getCallList().getFirst();
                if (firstCall == null) {
                    CallManager.getInstance().finishAllCalls(getContext());
                    return;
                }

                VideoCallManager.getInstance().toggleCaptureDevice();
                // True when a connected video call shows the remote in the big window, which puts
                // the local preview in the small texture; otherwise the preview is in the big
                // texture, so that one gets the new transform.
                boolean isSmall = firstCall.getVideoStatus() == VideoStatus.Video.ordinal() && !firstCall.isShowRemoteSmall();
                // 等待摄像头切换后再更新画面变换
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                VideoCallManager.getInstance().updateTransform(isSmall ? smallTexture : fullTexture, false);
            }
        });
    }

    @Override
    public void onMultiPartyCall(LinkedList<InCallModel> models) {
        switchLayout.setVisibility(View.GONE);
        holdContact.setVisibility(View.GONE);
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        centerContact.setAvatar(null, false, true);
        // Title carries the current call count and the background uses the shared group photo;
        // centerContact is filled with the title in place of a single contact.
        String title = activity.getString(R.string.call_multi_party_title,
                CallManager.getInstance().getCallCount());
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getMultiCallPhotoJson());
        centerContact.setContactInfo(title, title, null, null, true, false, true);
        // When every call is held the hold state replaces the conference timer.
        if (CallManager.getInstance().isAllHeld()) {
            centerContact.showHoldState();
        } else {
            centerContact.setMultiCallTimeText(CallManager.getInstance().getConferenceStartTime());
        }

        InCallModel active = models.getFirst();
        updateCallButtons(CallType.MultiPartyCall, active);
    }

    @Override
    public void findView(View view) {
        // initViews and the presenter are set up before super.findView and before any presenter
        // call, since the handlers and callbacks read those fields.
        StatusBarUtils.setStatusBarStyle(getActivity());
        initViews(view);
        callController = new InCallPresenter(this, activity);

        super.findView(view);

        Logger.info("启动通话界面");
        // audioManager is provided by the parent fragment and is only logged here.
        Logger.info("外放是否开启==" + audioManager.isSpeakerphoneOn() + "  通话mode==" + audioManager.getMode());
        Logger.info("通话页面 当前通话音量=%d", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // With no calls this finishes the activity and leaves firstCall null, which makes the
        // condition below choose refreshCallView.
        InCallModel firstCall = getFirstCallModel();
        if (!CallManager.getInstance().isCallKitActive()) {
            registerCallListener();
        }

        // 不是通话转移 && 是单通 && 是拨打电话 ，否则就是呼入
        // 任何一个条件不满足，都会选择走刷新逻辑。
        if (!(CallManager.getInstance().isSingleCall() && firstCall != null && firstCall.getCallId() == -1 && TextUtils.isEmpty(firstCall.getLinkedId()) && !firstCall.isTransfer())) {
            Logger.info("通话界面  来电");
            callController.refreshCallView();
        } else {
            Logger.info("通话界面  呼出电话：" + firstCall.getCallNumber());
            callController.placeCallAsync();
        }

        // Remote control and listeners are attached after the first refresh or placement has
        // started.
        registerRemoteControl();

        bindListeners();
    }


    @Override
    public void onSingleCall(InCallModel inCallModel) {
        // Unlike onCallConnected, the big window is shown for every video type and the small one
        // only for connected video.
        CallManager.getInstance().setConferenceMode(false);
        holdContact.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);

        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);


        updateContactItems(inCallModel);

        MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), inCallModel.getCallNumber());
        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);

        updateCallButtons(CallType.SingleCall, inCallModel);


        VideoUiType type = VideoCallManager.getInstance().getVideoUiType(inCallModel);

        showRemoteVideo();
        if (type == VideoUiType.Video) {
            showLocalVideo();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onCallWaitingRing(LinkedList<InCallModel> models) {
        // Brings the app forward only when notifications are enabled, then stacks
        // CallWaitingFragment over call_container on the back stack. Later rings while the page is
        // open add nothing, and its close listener pops it and resets the field.
        if (App.getInstance().isNotifyEnabled()) {
            SystemUtils.bringToFront(activity);
        }
        if (callWaitingFragment == null) {
            callWaitingFragment = new CallWaitingFragment();
            callWaitingFragment.setOnCloseListener(this::popCallWaitingFragment);
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.call_container, callWaitingFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceEvent(CallDeviceEvent event) {
        Logger.info("通话界面 收到CallDeviceEvent事件通知");
        if (CallManager.getInstance().hasCalls()) {
            updateCallState(CallManager.getInstance().getCallList().getFirst());
        } else {
            CallManager.getInstance().finishAllCalls(activity);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCallKitAction(String action) {
        Logger.info("InCallFragment callKit Action = %s", action);
        if ("ON_HOLD".equals(action)) {
            Logger.info("");
            callController.toggleHoldOrAnswer();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("ON_UN_HOLD".equals(action)) {
            Logger.info("");
            callController.toggleHoldOrAnswer();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("ON_DISCONNECT_OR_ON_ABORT".equals(action)) {
            callController.holdCurrentCall();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("OUTGOING_FAILED".equals(action)) {
            callController.holdCurrentCall();
            EventBus.getDefault().removeStickyEvent(action);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecord(RecordEvent event) {
        Logger.info("通话界面 录音通知事件 " + event.getRecordStatus() + "");
        LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel firstCall = callList.getFirst();
            Logger.info("handleRecord:%s", firstCall.toString());
            updateCallState(firstCall);
        } else {
            CallManager.getInstance().finishAllCalls(activity);
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoEvent(SwitchVideoEvent event) {
        Logger.info("通话界面 收到VideoEvent事件通知:%d", event.getStatus());
        EventBus.getDefault().removeStickyEvent(event);
        if (!CallManager.getInstance().hasCalls()) {
            return;
        }


        // Closes the progress dialog opened by showLoading before handling.
        closeProgressDialog();
        InCallModel model = CallManager.getInstance().getCallList().getFirst();
        if (model.getCallId() == event.getCallId() && event.getStatus() == 1) {
            // Compares ordinals, so this depends on VideoStatus declaration order; calls past
            // VideoRing get both views hidden before they are shown again.
            if (model.getVideoStatus() > VideoStatus.VideoRing.ordinal()) {
                fullVideoView.setVisibility(View.GONE);
                smallVideoView.setVisibility(View.GONE);
            }
            showRemoteVideo();
            showLocalVideo();
        } else if (model.getCallId() == event.getCallId() && event.getStatus() == 0) {
            // Cancels any pending switch and closes an open invite dialog before stopping the
            // preview.
            if (VideoCallManager.getInstance().isSwitching()) {
                VideoCallManager.getInstance().cancelSwitchTask();
            }

            if (videoInviteDialog != null) {
                videoInviteDialog.dismiss();
                videoInviteDialog = null;
            }
            VideoCallManager.getInstance().stopVideoPreview();
            fullVideoView.setVisibility(View.GONE);
            smallVideoView.setVisibility(View.GONE);
        } else if (model.getCallId() == event.getCallId() && event.getStatus() == -1) {
            String content = getString(R.string.call_video_invite, model.getCallName());
            String cnt = getString(R.string.call_requestvideo);
            // Marks the float window as having a call view while the invite dialog is open;
            // onVideoInviteAccepted clears it.
            FloatWindowManager.getInstance().setHasCallView(true);
            videoInviteDialog = DialogUtils.showTextDialog(activity, cnt, content, R.string.public_ok,
                    R.string.public_no, (dia, which) -> onVideoInviteAccepted(model, dia, which), (dia, which) -> onVideoInviteRejected(model, dia, which), false);


            videoInviteDialog.setOnDismissListener(this::onVideoDialogDismissed);
            videoInviteDialog.setOnCancelListener(this::onVideoDialogCancelled);
        }

        callController.refreshCallView();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoSizeEvent(ScaleChangedEvent event) {
        Logger.info("通话界面 收到VideoSizeEvent事件通知:" + event.getScale());
        EventBus.getDefault().removeStickyEvent(event);
        InCallModel firstCall = CallManager.getInstance().getCallList().getFirst();
        VideoUiType type = VideoCallManager.getInstance().getVideoUiType(firstCall);
        switch (type) {
            case Null:
            case Voice:
            case DoorPreviewRing:
                break;

            case DoorPreview:
                if (fullTexture != null && fullTexture.isAvailable()) {
                    firstCall.setScaleXY(event.getScale());
                    VideoCallManager.getInstance().initScale(firstCall, fullTexture);
                }
                break;

            case VideoRing:
                break;

            case Video:
                if (firstCall.isShowRemoteSmall()) {
                    if (smallTexture != null && smallTexture.isAvailable()) {
                        firstCall.setScaleXY(event.getScale());
                        VideoCallManager.getInstance().initScale(firstCall, smallTexture);
                    }
                } else {
                    if (fullTexture != null && fullTexture.isAvailable()) {
                        firstCall.setScaleXY(event.getScale());
                        VideoCallManager.getInstance().initScale(firstCall, fullTexture);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerAudioRoute(AudioRouteEvent event) {
        Logger.info("通话界面 收到AudioRoute事件通知");
        InCallModel firstCall = getFirstCallModel();
        if (firstCall != null) {
            updateCallState(firstCall);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallCallWaiting(CallWaitingEvent event) {
        // Any call waiting event only asks the presenter for a full refresh.
        Logger.info("通话界面 收到call waiting事件通知");
        callController.refreshCallView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStateChangedEvent event) {
        int callState = event.getCallState();
        int errorCode = event.getErrorCode();
        int sipReason = event.getSipReason();
        String number = event.getNumber();
        Logger.info("", errorCode, sipReason, callState);
        if (event.isFailed() && TextUtils.isEmpty(event.getMessage())) {
            showSipError(sipReason, number);
            if (!CollectionUtils.isNotEmpty(CallManager.getInstance().getCallList())) {
                return;
            }
        }

        // Works on a copy of the call list; only its first entry is read.
        LinkedList<InCallModel> calls = new LinkedList<>(CallManager.getInstance().getCallList());
        if (CollectionUtils.isNotEmpty(calls) && callState == 6) {
            InCallModel model = calls.getFirst();
            MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), model.getCallNumber());
        }

        callController.refreshCallView();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerNetWorkLevelEvent(NetWorkLevelEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        int level = event.getLevel();
        if (level == 1 || level == 2) {
            qualityButton.setImageResource(R.mipmap.icon_quality_bad);
        } else if (level == 3 || level == 4) {
            qualityButton.setImageResource(R.mipmap.icon_quality_poor);
        } else if (level == 5) {
            qualityButton.setImageResource(R.mipmap.icon_quality_good);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSwitchFlipStatus(SwitchFlipEvent event) {
        Logger.info("通话界面 收到Swtich Flip事件通知 result:%s", event.getResult());
        if (event.getTipResId() != -1) {
            ToastUtils.showBottomToast(event.getTipResId());
        }
        if (event.isCallEnded()) {
            CallManager.getInstance().finishAllCalls(activity);
        } else {
            callController.refreshCallView();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerWebConferenceUnMuteChange(ConferenceMutePopEvent event) {
        EventBus.getDefault().removeStickyEvent(event);


        if (CallManager.getInstance().hasCalls()) {
            InCallModel model = CallManager.getInstance().getCallList().getFirst();
            if (webConferenceDialog == null) {

                if (Objects.equals(model.getWebConferenceId(), event.getConferenceId())) {

                    webConferenceDialog = DialogUtils.showResDialog(activity, R.string.public_tip, R.string.call_web_conference_unmute, R.string.public_ok,
                            R.string.public_cancel, (dia, which) -> onUnmuteConfirmed(model, dia, which), (dia, which) -> onUnmuteCancelled(dia, which), true);


                    webConferenceDialog.setOnDismissListener(this::onUnmuteDialogDismissed);
                    webConferenceDialog.setOnCancelListener(this::onUnmuteDialogCancelled);
                }
            }
        }
    }


    @Override
    public void onCalling(InCallModel callingModel) {
        CallManager.getInstance().setConferenceMode(false);
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(callingModel.getCallNumber()));
        holdContact.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        updateContactItems(callingModel);

        MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), callingModel.getCallNumber());
        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);

        updateCallButtons(CallType.Calling, callingModel);
    }

    /**
     * 多方通话来电响铃
     *
     * @param models 模型
     */
    @Override
    public void onMultiPartyRing(LinkedList<InCallModel> models) {
        // Ringing call is first and the held party last. With exactly two models holdContact shows
        // that call; with more it shows a group title counting every call except the ringing one,
        // so four calls give a title with 3.
        InCallModel active = models.getFirst();
        InCallModel hold = models.getLast();

        BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(active.getCallNumber()));

        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);

        centerContact.setTimerText(active);

        centerContact.setContact(active, true);
        centerContact.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        holdContact.setVisibility(View.VISIBLE);
        switchLayout.setVisibility(View.GONE);

        if (models.size() == 2) {
            Logger.info("multipartyCallRing 两通通话");
            holdContact.setHoldContact(hold);

        } else {
            Logger.info("multipartyCallRing 多通通话");
            holdContact.setAvatar(null, false, true);
            String title = activity.getString(R.string.call_multi_party_title,
                    CallManager.getInstance().getCallCount() - 1);
            holdContact.setContactInfo(title, title, null, null, true, false, true);
        }

        // holdContact always ends in hold state, whichever branch filled it.
        holdContact.showHoldState();

        updateCallButtons(CallType.MultiPartyRing, active);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAgentEvent(ActivityResultEvent action) {
        //Agent事件
        int resultCode = action.getResultCode();
        Logger.info("onAgentEvent:%d", resultCode);
        if (CallManager.getInstance().hasCalls()) {
            InCallModel model = CallManager.getInstance().getCallList().getFirst();
            if (agentEventResumeCode == resultCode) {
                CallManager.getInstance().unHoldAllMembers();
            } else if (agentEventHoldCode == resultCode) {
                CallManager.getInstance().setTransferring(false);
                CallManager.getInstance().unHoldCall(model);
            }

            callController.refreshCallView();
        } else {
            CallManager.getInstance().finishAllCalls(activity);
        }

        EventBus.getDefault().removeStickyEvent(action);
    }

    @Override
    public void onDestroy() {
        // Drops the App call state listener so system call callbacks no longer reach this
        // fragment, then clears the presenter if one was created.
        super.onDestroy();
        App.getInstance().setCallStateListener(null);

        if (callController != null) {
            callController.clear();
        }
    }


    @Override
    public void onDestroyView() {
        // Detaches this fragment from both textures and drops them, so a recreated view fetches
        // fresh ones; also dismisses the action panel's guide popup.
        super.onDestroyView();
        if (fullTexture != null) {
            fullTexture.setSurfaceTextureListener(null);
            fullTexture = null;
        }
        if (smallTexture != null) {
            smallTexture.setSurfaceTextureListener(null);
            smallTexture = null;
        }

        if (callActionPanel != null) {
            callActionPanel.dismissGuidePopup();
        }
    }

    @Override
    public void onResume() {
        // Hides the action bar and reapplies the status bar style on every resume.
        super.onResume();
        setActionBarShow(false);
        StatusBarUtils.setStatusBarStyle(activity);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        InCallModel firstCall = CallManager.getInstance().getCallList().getFirst();
        int status = firstCall.getVideoStatus();
        Logger.debug("onSurfaceTextureAvailable %s, videoStatus=%d", surface == fullTexture.getSurfaceTexture() ? "full" : "small", status);
        VideoUiType type = VideoCallManager.getInstance().getVideoUiType(firstCall);


        switch (type) {
            case VideoRing:
                if (fullTexture != null && surface == fullTexture.getSurfaceTexture()) {
                    fullSurface = surface;
                    // The window id returned by the preview start is only logged.
                    int winId = VideoCallManager.getInstance().startVideoPreview(fullSurface);
                    VideoCallManager.getInstance().updateTransform(fullTexture, false);
                    Logger.debug("startVideoPreview winId=%d", winId);
                }
                break;

            case DoorPreview:
                if (fullTexture != null && surface == fullTexture.getSurfaceTexture()) {
                    fullSurface = surface;
                    VideoCallManager.getInstance().showVideo(new Surface(fullSurface), firstCall);
                    VideoCallManager.getInstance().initScale(firstCall, fullTexture);
                    VideoCallManager.getInstance().updateTransform(fullTexture, true);
                    Logger.info("surfaceFull isVideoPlaying:" + VideoCallManager.getInstance().isTextureReady(fullSurface));
                }
                break;


            case Video:


                if (smallTexture != null && smallTexture.getSurfaceTexture() == surface) {
                    smallSurface = surface;
                    if (firstCall.isShowRemoteSmall()) {
                        VideoCallManager.getInstance().showVideo(new Surface(smallSurface), firstCall);
                        VideoCallManager.getInstance().initScale(firstCall, smallTexture);
                        VideoCallManager.getInstance().updateTransform(smallTexture, true);
                        Logger.info("surfaceSmall isVideoPlaying:" + VideoCallManager.getInstance().isTextureReady(smallSurface));
                    } else {
                        VideoCallManager.getInstance().startVideoPreview(smallSurface);
                        VideoCallManager.getInstance().updateTransform(smallTexture, false);
                        // Preview is drawn unscaled; this resets any remote scale the texture may
                        // carry from an earlier swap.
                        smallTexture.setScaleX(1);
                        smallTexture.setScaleY(1);
                        Logger.info("surfaceFull isVideoPlaying:" + VideoCallManager.getInstance().isTextureReady(fullSurface));
                    }
                }


                if (fullTexture != null && fullTexture.getSurfaceTexture() == surface) {
                    fullSurface = surface;
                    if (firstCall.isShowRemoteSmall()) {
                        VideoCallManager.getInstance().startVideoPreview(fullSurface);
                        VideoCallManager.getInstance().updateTransform(fullTexture, false);
                        fullTexture.setScaleX(1);
                        fullTexture.setScaleY(1);
                        Logger.info("surfaceSmall isVideoPlaying:" + VideoCallManager.getInstance().isTextureReady(smallSurface));
                    } else {
                        VideoCallManager.getInstance().showVideo(new Surface(fullSurface), firstCall);
                        VideoCallManager.getInstance().initScale(firstCall, fullTexture);
                        VideoCallManager.getInstance().updateTransform(fullTexture, true);
                        Logger.info("surfaceFull isVideoPlaying:" + VideoCallManager.getInstance().isTextureReady(fullSurface));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        Logger.debug("onSurfaceTextureDestroyed %s", surface == fullTexture.getSurfaceTexture() ? "full" : "small");
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        Logger.debug("onSurfaceTextureSizeChanged %s, width=%d, height=%d", surface == fullTexture.getSurfaceTexture() ? "full" : "small", width, height);
    }

    /**
     * No per-frame work is needed.
     */
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }


    @Override
    public void onCallWaitingTransfer(LinkedList<InCallModel> models) {
        Logger.info("通话界面 call waiting+转移 三通通话UI " + models.toString());
        InCallModel firstModel = models.getFirst();
        MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), firstModel.getCallNumber());
        onTransferRing(models);
    }


    @Override
    public void onHoldCall(InCallModel hold) {
        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);

        overturnButton.setVisibility(View.GONE);

        videoContact.setVisibility(View.GONE);

        centerContact.setVisibility(View.VISIBLE);
        centerContact.setContact(hold, true);
        centerContact.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        String extension = ExtensionManager.getInstance().getLoginExtension().getExtension();
        String photoJsonByNumber = AppManager.getPhotoJsonByNumber(extension);
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), photoJsonByNumber);
        centerContact.showFlipState();
        centerContact.setFlipContact(ExtensionManager.getInstance().getLoginExtension());

        holdContact.setVisibility(View.VISIBLE);
        holdContact.setHoldContact(hold);
        holdContact.setTimerText(hold);

        updateCallState(hold);
    }


    @Override
    public void showRingFragment(InCallModel model) {
        RingFragment ringFragment = new RingFragment();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.call_container, ringFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSingleCallRing(InCallModel callingModel) {
        CallManager.getInstance().setConferenceMode(false);
        BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(callingModel.getCallNumber()));
        holdContact.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);

        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);
        updateContactItems(callingModel);

        MediaUtil.getInstance().setRoute(CallManager.getInstance().getAudioRoute(), callingModel.getCallNumber());
        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);

        updateCallButtons(CallType.SingleCall, callingModel);
    }

    @Override
    public void onCallWaitingAccepted(LinkedList<InCallModel> models) {
        CallManager.getInstance().setConferenceMode(false);
        InCallModel active = models.getFirst();
        InCallModel hold = models.getLast();

        fullVideoView.setVisibility(View.GONE);
        smallVideoView.setVisibility(View.GONE);

        //根据当前通话状态，初始化视频界面
        VideoUiType type = VideoCallManager.getInstance().getVideoUiType(active);

        showRemoteVideo();
        if (type == VideoUiType.Video) {
            showLocalVideo();
        }

        updateContactItems(active);

        showHoldInfo(hold);
        holdContact.setVisibility(View.GONE);


        updateCallButtons(CallType.CallWaiting, active);
    }
}
