/*
 * Bridges a native SIP and media library with the app. A static initializer loads the native
 * libraries, and native methods expose call, conference, video, audio and registration controls.
 * Static Java methods receive callbacks from native code. The incoming-call, state-change,
 * re-invite, video-state, codec and DTMF callbacks wrap their work in a FutureTask, submit it
 * through ThreadPoolManager.submitCallTask, and call removeFirstCallTask in a finally block. The
 * multi-party, unhold, network-level and registration callbacks run directly on the calling
 * thread. initPjsip sets the camera manager, starts the native stack with a codec string, then
 * applies stored audio settings and clears the shared call list.
 */
package com.jaltalin.linkus.jni;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.view.Surface;

import app.blur.BrandConfig;
import app.blur.MediaUtil;
import app.call.sip.ConferenceNewCallHandler;
import app.call.sip.InviteCallHandler;
import app.call.sip.SipStatusHandler;
import app.codec.CodecManager;
import app.login.CallManager;
import app.login.FloatWindowManager;
import app.login.LinkedIdCache;
import app.login.LoginManager;
import app.login.VideoCallManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

import call.model.ConferenceInfoModel;
import call.model.DisplayItem;
import call.model.InviteModel;

import com.obtevel.hellodaemon.DaemonEnv;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.manager.callState.model.SipStatusModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.utils.service.ForegroundService;

import app.call.VideoStatus;

import log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.pjsip.PjCameraInfo2;

import event.CallStateChangedEvent;
import event.CallWaitingEvent;
import event.ConnectionChangeEvent;
import event.NetWorkLevelEvent;
import event.SwitchVideoEvent;

public class AppSdk3 {

    static {
        // Runs once, when the class is initialized. If any of these libraries fails to load, class
        // initialization throws UnsatisfiedLinkError, and no native method in this class can be
        // used.
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("openh264");
        System.loadLibrary("appSdk");
    }

    //执行 doCallInComingChanged 的 Callable 任务
    static class CallInComingTask implements Callable<Void> {

        /**
         * Copies of the native callback arguments, kept so the task can run later on a pool
         * thread. isVideo and isAutoAnswer are int flags, and isVideo is treated as a video offer
         * only when it equals 1.
         */
        String number;
        String name;
        Object ctx;
        String confId;
        int isVideo;
        int callId;
        String linkedId;
        String trunk;
        int isAutoAnswer;
        long startTimestamp;
        int mCallType;
        String sipCallId;
        String videocode;
        int ringTimeout;
        String confInfo;
        String memberStr;

        /**
         * Takes name before number, the reverse of the order in doCallInComingChanged's signature,
         * which swaps them when it builds the task.
         */
        CallInComingTask(String name, String number, Object ctx, String confId, int isVideo,
                 int callId, String linkedId, String trunk, int isAutoAnswer, long startTimestamp,
                 int mCallType, String sipCallId, String videocode, int ringTimeout, String confInfo, String memberStr) {
            this.number = number;
            this.name = name;
            this.ctx = ctx;
            this.confId = confId;
            this.isVideo = isVideo;
            this.callId = callId;
            this.linkedId = linkedId;
            this.trunk = trunk;
            this.isAutoAnswer = isAutoAnswer;
            this.startTimestamp = startTimestamp;
            this.mCallType = mCallType;
            this.sipCallId = sipCallId;
            this.videocode = videocode;
            this.ringTimeout = ringTimeout;
            this.confInfo = confInfo;
            this.memberStr = memberStr;
        }

        @Override
        public Void call() {
            try {
                DisplayItem displayItem = CallManager.getInstance().buildCallerInfo(name, number, false);
                // ctx is cast without a check; a value that is not a Context throws
                // ClassCastException, which the catch below reports through handleCrash.
                Context context = (Context) ctx;
                if (TextUtils.isEmpty(confId)) {
                    // Video is offered only when the far end flagged it and the logged-in account
                    // can make video calls; for example, isVideo 1 with video calling unavailable
                    // yields a voice invite.
                    boolean videoCall = isVideo == 1 && LoginManager.getInstance().isVideoCallable();
                    InviteModel callbackDate = new InviteModel(context, callId, number, displayItem.getTitle(),
                            linkedId, trunk, isAutoAnswer, startTimestamp, mCallType, displayItem.getSubtitle(),
                            displayItem.getData(), sipCallId, videoCall, videocode);

                    CallManager.getInstance().invokeCallback(callbackDate, new InviteCallHandler());
                } else {
                    // The conference model gets 0L instead of startTimestamp, and it carries
                    // ringTimeout, confInfo and memberStr in place of the video fields.
                    ConferenceInfoModel callbackDate = new ConferenceInfoModel(
                            context, callId, number, displayItem.getTitle(),
                            linkedId, trunk, isAutoAnswer, 0L, ringTimeout, mCallType, confId, confInfo, memberStr);

                    CallManager.getInstance().invokeCallback(callbackDate, new ConferenceNewCallHandler());
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doCallInComingChanged");
            } finally {
                // Runs whether the handler succeeded or threw, so the first queued call task is
                // removed in both cases.
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        }
    }

    /**
     * Native entry point for an incoming call. It logs every argument, packs them into a
     * CallInComingTask and hands that task to the call-task pool.
     */
    public static void doCallInComingChanged(Object ctx, String number, String name, int callId, String confid, String confinfo, String memberstr, String trunkName, int isAutoAnswer, final String linkedId, final long startTimestamp, final int ringTimeout, final int ctCallType, String sipCallId, int isVideo, String videocode) {
        Logger.info("===============doCallInComingChanged=================");
        Logger.info("doCallInComingChanged  number==" + number + "   name==" + name +
                "  callId==" + callId + "  confid==" + confid + "  memberstr==" + memberstr + "  confinfo==" + confinfo + "  trunkName==" + trunkName + "  autoAnswer==" + isAutoAnswer +
                " linkedId=" + linkedId + " startTimestamp=" + startTimestamp + " ringTimeout=" + ringTimeout + " callType=" + ctCallType + " sipCallId=" +
                sipCallId + " video=" + isVideo + " videoPreview=" + videocode);

        CallInComingTask callTask = new CallInComingTask(name, number, ctx, confid, isVideo,
                callId, linkedId, trunkName, isAutoAnswer, startTimestamp,
                ctCallType, sipCallId, videocode, ringTimeout, confinfo, memberstr);

        // FutureTask adapts the Callable to a Runnable for the pool; its Void result is never read
        // here.
        FutureTask<Void> futureTask = new FutureTask<>(callTask);
        // 提交任务去线程池并行执行
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

    /**
     * Status 4, which the log text describes as connecting, is not passed to SipStatusHandler;
     * only the status string is copied onto the existing call. Every other status first maps the
     * call id to its cdr id when both are known, then invokes the handler.
     */
    public static void doCallStateChange(SipStatusModel model) {
        Logger.info("===============doCallStateChange=================");
        Logger.info("doCallStateChange %s (status:0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断)", model.toString());

        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                InCallModel call = CallManager.getInstance().getCallModel(model.getCallId());
                if (model.getStatus() != 4) {
                    // Needs callId > -1 and a non-empty cdr id. A call that fails either check
                    // skips the name mapping but is still dispatched below.
                    if (call != null && call.getCallId() > -1 && !TextUtils.isEmpty(call.getCdrId())) {
                        CallManager.getInstance().putCallName(call.getCallId(), call.getCdrId());
                    }
                    CallManager.getInstance().invokeCallback(model, new SipStatusHandler());
                } else {
                    Logger.info("不再处理SIP_CONNECTING通知");
                    if (call != null && !TextUtils.isEmpty(model.getCallStatus())) {
                        call.setCallStatus(model.getCallStatus());
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doCallStateChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });

        // 提交任务去线程池并行执行
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

    /**
     * Handles a re-INVITE for callId. It updates the matching call's number and display name,
     * holds it again when holdStatus is 1, posts a state-change event, and starts a switch to
     * video when videoStatus is 1 and the call is still voice. An empty call list or an unknown id
     * makes the task do nothing.
     */
    public static void doCallReInvite(int callId, String newCallId, String newCallName, int holdStatus, int videoStatus) {
        Logger.info("===============doCallReInvite=================");

        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                Logger.info("doCallReInvite callId=%d, newCallId=%s, newCallName=%s, holdStatus=%d, isVideo=%d", callId, newCallId, newCallName, holdStatus, videoStatus);

                if (CollectionUtils.isNotEmpty(CallManager.getInstance().getCallList())) {
                    InCallModel inCallModel = CallManager.getInstance().findCallById(callId, CallManager.getInstance().getCallList());
                    if (inCallModel != null) {
                        inCallModel.setCallNumber(newCallId);
                        DisplayItem displayItem = CallManager.getInstance().buildCallerInfo(newCallName, newCallId, false);
                        inCallModel.setCallName(displayItem.getTitle());
                        inCallModel.setObject(displayItem.getData());

                        if (holdStatus == 1) {
                            // Sleeps 500 ms on the pool thread before holding, so the next call
                            // task waits as well.
                            Thread.sleep(500);
                            CallManager.getInstance().holdCall(inCallModel);
                        }

                        EventBus.getDefault().post(new CallStateChangedEvent(inCallModel));

                        if (videoStatus == 1 && inCallModel.getVideoStatus() == VideoStatus.Voice.ordinal()) {
                            // A single call with a non-null flip status is treated as a blind
                            // forward. After a 1 s pause, video is switched directly with flag 0
                            // instead of being scheduled through VideoCallManager.
                            boolean isBlindForward = CallManager.getInstance().isSingleCall() && (CallManager.getInstance().getSwitchFlipStatus() != null);
                            if (isBlindForward) {
                                Thread.sleep(1000);
                                switchVideo(inCallModel.getCallId(), 0);
                            } else {
                                VideoCallManager.getInstance().scheduleSwitchVideo(inCallModel.getCallId());
                                // Sticky, so subscribers that register after this post still
                                // receive the pending switch for callId.
                                EventBus.getDefault().postSticky(new SwitchVideoEvent(callId, -1));

                                // If the floating window is showing, the call screen is opened and
                                // the flag is cleared before message 1009 goes to AppSdk.handler.
                                if (FloatWindowManager.getInstance().isFloatWindowShown()) {
                                    CallManager.getInstance().realJumpToCallActivity(App.getInstance().getAppContext(), null);
                                    FloatWindowManager.getInstance().setFloatWindowShown(false);
                                    AppSdk.handler.sendEmptyMessage(1009);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doCallReInvite");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        // 提交任务去线程池并行执行
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

    /**
     * Runs on the caller's thread, not through the call-task pool, and does nothing outside
     * conference mode. In conference mode it marks the call answered, unholds the last call when
     * exactly two calls exist and that one is held, unholds all members, then posts
     * CallWaitingEvent.
     */
    public static void doMultiPartyCallState(int callId) {
        Logger.info("===============doMultiPartyCallState=================");

        Logger.info("doMultiPartyCallState callId=%d", callId);
        if (CallManager.getInstance().isConferenceMode()) {
            InCallModel call = CallManager.getInstance().getCallModel(callId);
            if (call != null) {
                call.setCallStatus("answer");
            }
            LinkedList<InCallModel> mCallList = CallManager.getInstance().getCallList();
            // The size check of 2 also keeps getLast from running on an empty list.
            if (mCallList.size() == 2 && mCallList.getLast().isHold()) {
                CallManager.getInstance().unHoldCall(mCallList.getLast());
            }
            CallManager.getInstance().unHoldAllMembers();
            EventBus.getDefault().post(new CallWaitingEvent());
        }
    }

    /**
     * Merges calls into a conference only when all of these hold: conference mode is on, the given
     * call was really answered, more than one ongoing id exists, and the call is not transferred.
     * The id, hold and mute arrays are read before the checks, and the id count is passed as
     * length; for example, ids {3,5} give length 2.
     */
    public static void doMultiPartyCallUnHold(int callId) {
        Logger.info("===============doMultiPartyCallUnHold=================");

        Logger.info("doMultiPartyCallUnHold callId=%d", callId);
        int[] onGoingIds = CallManager.getInstance().getCallIdArray();
        int[] isHold = CallManager.getInstance().getHoldStates();
        int[] isMute = CallManager.getInstance().getMuteStates();
        InCallModel call = CallManager.getInstance().getCallModel(callId);
        if (CallManager.getInstance().isConferenceMode()) {
            if (call != null && call.isRealAnswer()) {
                if (onGoingIds != null && onGoingIds.length > 1 && !CallManager.getInstance().isTransferredCall()) {
                    CallManager.getInstance().joinConference(callId, onGoingIds, isHold, isMute, onGoingIds.length);
                }
            } else {
                Logger.info("doMultiPartyCallUnHold 当前callId不满足真正接听条件 不进行合并");
            }
        }
    }

    /**
     * Both events are sticky. A level below 3, such as 2, also posts ConnectionChangeEvent with
     * code 4 for the call; levels of 3 and above post only the level event.
     */
    public static void doNetWorkLevelChange(int callId, int networkLevel) {
        Logger.info("===============doNetWorkLevelChange=================");
        Logger.info("doNetWorkLevelChange callId=%d, networkLevel=%d", callId, networkLevel);

        EventBus.getDefault().postSticky(new NetWorkLevelEvent(callId, networkLevel));

        if (networkLevel < 3) {
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(4, callId));
        }
    }

    /**
     * A registerstatus of 0 means registered, per the log text; any other value resets the stored
     * register time to 0. The keep-alive notification is refreshed after the branch in every case.
     */
    public static void doRegisterStateChange(Object ctx, int account_id, int registerstatus, int statuscode) {
        Logger.info("===============doRegisterStateChange=================");
        Logger.info("doRegisterStateChange   acc_id==" + account_id + "  statusCode==" + statuscode + "  registerstatus==" + registerstatus + " (0 注册成功, -1 取消注册成功, -2 注册或者取消注册失败 )");

        // Logs descriptor details when more than 500 file descriptors are open; registration
        // handling continues either way.
        if (AppUtils.getFdCount() > 500) {
            Logger.error(new RuntimeException("FDCounts error"), "fd too large");
            Logger.info(AppUtils.getFdInfo());
        }

        Context context = (Context) ctx;
        if (registerstatus == 0) {
            // The register time, keep-alive service and login cache change only while logged in.
            // The connected event with code 3 is posted for status 0 whether or not the user is
            // logged in.
            if (LoginManager.getInstance().isLoggedIn()) {
                LoginStateManager.setRegisterTime(System.currentTimeMillis());
                if (AppManager.isBackgroundKeepAlive() && BrandConfig.isStandardEdition()) {
                    ForegroundService.startKeepAlive();
                }
                AppManager.cacheLogin(context);
            }
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(3));
        } else {
            LoginStateManager.setRegisterTime(0);
        }
        NotificationUtils.updateKeepAliveNotification(
                context, DaemonEnv.getRunningService(), LoginStateManager.isAllConnected(context), AppManager.isBackgroundKeepAlive());
    }

    /**
     * Hands the system camera manager to the native camera layer before native init. A logged-out
     * user gets an empty codec string instead of the selected codec. The stored settings are
     * applied afterwards through native setters.
     */
    public static void initPjsip(Context ctx) {
        PjCameraInfo2.SetCameraManager((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE));
        initPjsip(ctx, LoginManager.getInstance().isLoggedIn() ? CodecManager.getInstance().getSelectedCodec() : "");

        initPjsipConfig(ctx);
    }

    // 初始化 pjsip 配置信息
    private static void initPjsipConfig(Context ctx) {

        // ip_defense defaults to 0 when it is unset and is passed to native code unchanged.
        int ipDefense = PreferenceUtils.getInt("ip_defense", 0x00);
        setIpDefense(ipDefense);

        // 设置webrtc
        if (PreferenceUtils.isEnabled(ctx, "webrtc")) {
            setWebrtcValue(3, 20);
        } else {
            setWebrtcValue(0, 20);
        }
        // 设置自动增益
        if (PreferenceUtils.getBoolean(ctx, "agc", true)) {
            // Stored gains are skipped while AGC is on. With AGC off, each gain is applied only if
            // it is positive. Speaker gain has no default here, while microphone gain falls back
            // to 1.0f, so a missing microphone value still applies a gain of 1.0.
            agcSetting(1);
        } else {
            agcSetting(0);
            float speaker_gain = PreferenceUtils.getFloat(ctx, "speaker_gain");
            if (speaker_gain > 0) {
                adjustSpeakerGain(speaker_gain);
            }

            float microphone_gain = PreferenceUtils.getFloatOrDefault(ctx, "microphone_gain", 1.0f);
            if (microphone_gain > 0) {
                adjustMicrophoneGain(microphone_gain);
            }
        }
        // Noise suppression is turned on regardless of any preference.
        noiseSetting(1);

        // Local recording starts only for the exact string yes; the default no, and any other
        // value, leave it off.
        String localRecord = PreferenceUtils.getString(ctx, "local_record", "no");
        if ("yes".equals(localRecord)) {
            AppSdk2.startLocalRecord(1);
        }

        // Empties the shared call list, so no call entries from before init remain.
        CallManager.getInstance().getCallList().clear();
    }

    public static native int destoryPjsuaSip();

    public static native int unRegisterPjsuaSip();

    public static native void initPjsip(Object context, String codeStr);

    public static native int noiseSetting(int flag);

    public static native int agcSetting(int flag);

    public static native int doubleMute(int callId);

    public static native int doubleUnmute(int callId);

    public static native String reportCallQuality(int callId);

    public static native int setIpDefense(int value);

    public static native int setWebrtcValue(int isDebug, int aecSetting);

    public static native String getRemoteWindow(int id);

    public static native int startVideoPreview(Surface surface);

    public static native int stopVideoPreview();

    public static native int showVideo(Surface s, int id);

    public static native int switchVideo(int id, int flag);

    public static native void setOrientation(int orientation);

    public static native int setCaptureDevices(int value);

    public static native int getCaptureDeviceCount();

    public static native void refreshCapture();

    public static native int delPjsuaWithoutUnRegisterPjsuaSip();

    public static native int conferenceUnHoldAll(int[] ids, int length, int accId);

    public static native int conferenceHoldAll(int[] ids, int length);

    public static native int conferenceJoin(int
                                                     callId, int[] ids, int[] isHold, int[] isMute, int length);

    public static native int conferenceUnMute(int
                                                       callId, int[] ids, int[] isHold, int[] isMute, int length);

    public static native int conferenceMute(int
                                                     callId, int[] ids, int[] isHold, int[] isMute, int length);


    public static native void adjustSpeakerGain(float records);

    public static native void adjustMicrophoneGain(float playback);

    public static native void handleIpChange();

    public static native int closeSound();

    public static native int record(int id, String blfRecord);

    /**
     * Returns 1 or 0 to native code. Video is allowed when the account can make video calls,
     * except when conference mode is on and more than one call is counted. For example, two calls
     * in conference mode give 0, while two calls outside conference mode give 1.
     */
    public static int onCallIsSupportVideo() {
        boolean supportVideo = LoginManager.getInstance().isVideoCallable();
        if (supportVideo) {
            int connectedCallCount = CallManager.getInstance().getCallCount();
            if (connectedCallCount > 1 && CallManager.getInstance().isConferenceMode()) {
                supportVideo = false;
            }
        }
        return supportVideo ? 1 : 0;
    }

    public static native int transfer(int fromCallcId, int toCallId, int consulted);

    public static native int blindTransfer(int fromCallcId, String number, int consulted);

    public static native int doorPreview(int id);

    /**
     * A videoStatus of 0 returns the call to voice: preview stops only if it is the first call,
     * the call is marked Voice, and the dial pad is shown again. Any other value marks the call as
     * Video. If a switch is in progress or a blind forward applies, the task returns early and
     * skips the audio route, the handler message and the event.
     */
    public static void onCallVideoState(int callId, int videoStatus) {
        Logger.info("===============onCallVideoState=================");
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                Logger.info("onCallVideoState callId=%d, videoStatus=%d", callId, videoStatus);
                if (CallManager.getInstance().hasCalls()) {
                    List<InCallModel> callList = CallManager.getInstance().getCallList();
                    InCallModel call = CallManager.getInstance().getFirstCall();
                    for (InCallModel callModel : callList) {
                        if (callModel.getCallId() == callId) {
                            if (videoStatus == 0) {
                                if (call.getCallId() == callId) {
                                    VideoCallManager.getInstance().stopVideoPreview();
                                }
                                callModel.setVideoStatus(VideoStatus.Voice.ordinal());
                                // 切换视频完成 显示拨号盘
                                VideoCallManager.getInstance().setHideDialPad(false);
                            } else {
                                boolean isBlindForward = CallManager.getInstance().isSingleCall() && (CallManager.getInstance().getSwitchFlipStatus() != null);
                                if (VideoCallManager.getInstance().isSwitching() || isBlindForward) {
                                    return null;
                                }

                                callModel.setVideoStatus(VideoStatus.Video.ordinal());
                            }
                            // Passes true for voice and false otherwise. Then message 1008 goes to
                            // AppSdk.handler, and a sticky SwitchVideoEvent carries the raw
                            // status.
                            CallManager.getInstance().restoreAudioRoute(videoStatus == 0);
                            AppSdk.handler.sendEmptyMessage(1008);
                            EventBus.getDefault().postSticky(new SwitchVideoEvent(callId, videoStatus));
                        }
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onCallVideoState");
            }
            finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        // 提交任务去线程池并行执行
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

    /**
     * Without a confId, the call is found by linked id and start timestamp; for a conference, 0 is
     * used as the timestamp in both the duplicate check and the lookup. The boolean from
     * isDuplicate is not used.
     */
    public static void onCodecNotSupport(String linkedId, final long startTimestamp, String confId) {
        Logger.info("===============onCodecNotSupport=================");
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                InCallModel call;
                Logger.info("onCodecNotSupport linkedid=%s, starttimestamp=%d, confId=%s", linkedId, startTimestamp, confId);
                if (TextUtils.isEmpty(confId)) {
                    LinkedIdCache.getInstance().isDuplicate(linkedId, startTimestamp);
                    call = CallManager.getInstance().findCallByLinkedId(linkedId, startTimestamp);
                } else {
                    LinkedIdCache.getInstance().isDuplicate(linkedId, 0);

                    call = CallManager.getInstance().findCallByLinkedId(linkedId, 0);
                }

                if (call != null) {
                    Logger.info("onCodecNotSupport is inCall");
                    // A matching call is hung up. After a 2 s sleep, handleCodecNotSupport
                    // receives the timestamp cast to int, which keeps only the low 32 bits; for
                    // example, 4294967297L becomes 1.
                    CallManager.getInstance().hangUpCall(call.getCallId(), App.getInstance().getAppContext());
                }

                Thread.sleep(2000);

                CallManager.getInstance().handleCodecNotSupport((int) startTimestamp);

            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onCodecNotSupport");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });

        // 提交任务去线程池并行执行
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

    /**
     * Maps the DTMF string to a tone key: * gives 11, # gives 10, a digit string gives its numeric
     * value, and anything else gives -1. Only keys of 0 or more are played; for example, "7" plays
     * key 7.
     */
    public static void onDtmfCallback(int callId, String dtmf) {
        Logger.info("===============onDtmfCallback=================");
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                Logger.info("onDtmfCallback callId=%d, dtmf=%s", callId, dtmf);
                int key;
                if ("*".equals(dtmf)) {
                    key = 11;
                } else if ("#".equals(dtmf)) {
                    key = 10;
                } else if (TextUtils.isDigitsOnly(dtmf)) {
                    key = Integer.parseInt(dtmf);
                } else {
                    key = -1;
                }
                if (key > -1) {
                    MediaUtil.getInstance().startPlay(key);
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onDtmfCallback");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });

        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }



    public static native int makeNewCall(String number, String name, int callType, String uuid, int video);

    public static native int registerPjsuaSip(String server, int port, String user, String password, String infoJson, int isTcp, int timeout, int transport, String privateKey);

    public static native int hangUpCall(int callId);

    public static native void hangUpAll();

    public static native int answerCall(int callId, int withVideo);

    public static native int unHoldCall(int callId, int autoMute);

    public static native int holdCall(int callId);

    public static native int answerBusy(int callId);

    public static native int conferenceUnHold(int callId,
                                              int accId);

    public static native int conferenceHold(int callId);

    public static native int mute(int callId);

    public static native int unMute(int callId);

    public static native String getNewNumber(String matchString, String customInDialPrefix);
}
