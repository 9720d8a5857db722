/*
 * Keeps the app's list of calls and the flags around it (conference, transfer, hold-all, mute-all,
 * audio route, Switch&Flip devices), and turns user actions into AppSdk3 calls. Dialing goes
 * through startCall, a permission request and dialOut, and ends by opening CallContainerActivity
 * with a new call model. Hang-up paths drop the entry through removeCall, or by clearing the list,
 * before calling the SDK, and call finishAllCalls once no call is left. Audio routing uses integer
 * route codes cached in audioRoute; getAudioRoute derives a code from the connected devices
 * whenever the cache holds -1. Changes are broadcast to the UI on the EventBus.
 */
package app.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.lxj.xpopup.core.BasePopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.utils.service.MicroPhoneService;
import com.jaltalin.linkus.vo.CallDeviceVo;
import com.jaltalin.linkus.vo.CallVo;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;
import com.jaltalin.linkus.vo.VoParseUtils;
import com.jaltalin.linkus.widget.popup.audio.AudioPopupView;
import com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipItem;

import app.blur.MediaUtil;
import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import call.model.DisplayItem;
import com.jaltalin.linkus.libs.base.ResultCallback;
import app.call.CallType;
import app.call.VideoStatus;
import app.call.sip.CallStateHandler;
import device.DeviceHelper;
import event.AudioRouteEvent;
import event.CallDeviceEvent;
import event.CallStartingEvent;
import event.CallStateChangedEvent;
import log.Logger;
import permission.PermissionRequester;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

/**
 * Lazily created singleton reached through getInstance. Only instance and callList are volatile;
 * every other field is plain state read and written without locking.
 */
public class CallManager {
    //支持的最大通话路数
    static int maxConcurrentCalls = 4;
    //接通时设置的通话状态
    static String answerStatus = "answer";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before the constructor has finished.
     */
    private volatile static CallManager instance;
    //是否处于转移通话准备中
    private boolean transferring = false;
    //是否启动三方通话
    private boolean conferenceMode = false;
    //是否有转移通话
    private boolean transferredCall = false;
    //启动三方通话的时间
    private long conferenceStartTime = 0;
    //通话列表
    private volatile LinkedList<InCallModel> callList = new LinkedList<>();
    //是否全部通话Hold
    private boolean allHeld = false;
    //是否全部通话静音
    private boolean allMuted = false;
    //记录Hold时长
    private long holdTime;
    //上一次呼出的时间
    private long lastDialTime;
    //记录通话取字  key   callId    values  callName
    private final Map<Integer, String> callNames = new HashMap<>();
    //记录switch&flip的设备
    private final List<CallDeviceVo> callDevices = new ArrayList<>();
    //记录switch&flip的状态
    private SwitchFlipStatusVo switchFlipStatus;
    /**
     * Holds -1 until showCallNotification sets it to the first call's start timestamp cast to int.
     * closeCallActivity cancels the notification with whatever id is stored here.
     */
    private int notificationId = -1;
    //记录待处理的呼出通话
    private InCallModel pendingCall;
    /**
     * Non-null once startMicroPhoneService has started the foreground service. While it is set,
     * showCallNotification returns early and makeCall does not start the service again.
     */
    private Intent microPhoneIntent;
    //音频路由选择弹窗
    private BasePopupView audioPopup;
    //发起通话或会议时的界面上下文
    private Context context;
    //通话的音频路由，-1 表示未确定
    private int audioRoute = -1;
    //正在finish的标记
    private boolean finishing;
    //音频路由是否由用户手动切换
    private boolean routeChanging;

    /**
     * Reports whether the device's own telephony has a call going. On Android 12 and later it asks
     * TelecomManager.isInCall, and only when READ_PHONE_STATE is granted; without that permission
     * the answer is false. Older versions test TelephonyManager.getCallState for
     * CALL_STATE_OFFHOOK, so a system call that is only ringing counts as no call there.
     */
    @SuppressLint("MissingPermission")
    public boolean isInPhoneCall() {
        boolean offHookFlag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    App.getInstance().getAppContext(),
                    android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelecomManager telecomManager =
                        (TelecomManager) App.getInstance().getSystemService(Context.TELECOM_SERVICE);
                offHookFlag = telecomManager.isInCall();
            }
        } else {
            TelephonyManager telephonyManager =
                    (TelephonyManager) App.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState()) {
                offHookFlag = true;
            }
        }
        return offHookFlag;
    }

    /**
     * 操作中的通话列表
     */
    public LinkedList<InCallModel> getCallList() {
        // Returns the live list, not a copy, so a caller that adds or removes entries changes the
        // manager's state directly; hangUpCall and answerBusy depend on this when they pass it to
        // removeCall.
        return callList;
    }

    public void setCallList(LinkedList<InCallModel> calls) {
        // Stores a copy, so later edits to the caller's list do not reach the manager. Writing the
        // volatile field publishes the new list to other threads in one step.
        callList = new LinkedList<>(calls);
    }

    public boolean hasCalls() {
        return CollectionUtils.isNotEmpty(getCallList());
    }

    public InCallModel getFirstCall() {
        // Gives null on an empty list. The entry returned is index 0, which is the newest call
        // after makeMultipartyCall or makeTransferCall has pushed one to the front.
        if (hasCalls()) {
            return callList.getFirst();
        }
        return null;
    }

    /**
     * 当前通话对应的号码
     */
    private String getPrimaryCallNumber() {
        // Chooses the number that changeAudioRoute uses as the key for MediaUtil.setRoute. A call
        // with a conference id gives its conference admin. An answered multiparty first call gives
        // the number of the last (oldest) call. Any other first call gives its own number; an
        // empty list gives null.
        String num = null;
        LinkedList<InCallModel> callList = getCallList();
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel current = callList.getFirst();
            if (!TextUtils.isEmpty(current.getConfId())) {
                num = current.getConfAdmin();
            } else if (current.isMultiparty() && current.isRealAnswer()) {
                InCallModel last = callList.getLast();
                num = last.getCallNumber();
            } else {
                num = current.getCallNumber();
            }
        }
        return num;
    }

    /**
     * 通话列表中是否存在该联动ID
     */
    private boolean containsLinkedId(String linkedId) {
        if (CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                // Compares each call's linked id null-safely, so calls without a linked id are
                // allowed in the list here.
                if (Objects.equals(call.getLinkedId(), linkedId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 进程未运行时，状态为2且联动ID已在通话列表中
     */
    public boolean isExistingLinkedCall(int state, String linkedId) {
        // All three tests must pass. Example: state 2, the linked id present in callList, and the
        // app process not reported as running give true. State 1 with the same id gives false.
        return !SystemUtils.isProcessRunning(App.getInstance().getAppContext(), App.getInstance().getAppContext().getPackageName())
                && containsLinkedId(linkedId) && 2 == state;
    }

    /**
     * 是否转移通话
     */
    public boolean isTransferredCall() {
        return transferredCall;
    }

    public void setTransferredCall(boolean transferredCall) {
        this.transferredCall = transferredCall;
    }

    /**
     * 是否多路模式
     */
    public boolean isConferenceMode() {
        return conferenceMode;
    }

    public void setConferenceMode(boolean conferenceMode) {
        this.conferenceMode = conferenceMode;
    }

    /**
     * 麦克风前台服务的Intent
     */
    public Intent getMicroPhoneIntent() {
        return microPhoneIntent;
    }

    public void setMicroPhoneIntent(Intent microPhoneIntent) {
        this.microPhoneIntent = microPhoneIntent;
    }

    //是否全部通话拨打静音
    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean tag) {
        finishing = tag;
    }

    public boolean isSpeakerRoute() {
        // These route checks go through getAudioRoute. When audioRoute is -1 that call derives a
        // code and stores it, so even a plain query can change the cached route.
        return getAudioRoute() == 1;
    }

    public boolean isHandsetRoute() {
        return getAudioRoute() == 2;
    }

    public boolean isBluetoothRoute() {
        return getAudioRoute() == 3;
    }

    public boolean isCallKitActive() {
        // CallKit counts as active whenever CallKitManager's static instance is set. unHoldCall,
        // holdCall, transferCall and blindTransferCall use this to mirror state into CallKit.
        return CallKitManager.instance != null;
    }

    /**
     * 是否准备转移通话
     */
    public boolean isTransferring() {
        return transferring;
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    /**
     * hold 所有通话
     */
    public boolean isAllHeld() {
        return allHeld;
    }

    public void setAllHeld(boolean allHeld) {
        this.allHeld = allHeld;
    }

    /**
     * 启动通话时间
     */
    public long getConferenceStartTime() {
        return conferenceStartTime;
    }

    public void setConferenceStartTime(long conferenceStartTime) {
        this.conferenceStartTime = conferenceStartTime;
    }

    public void setHoldTime(long holdTime) {
        this.holdTime = holdTime;
    }

    public long getHoldTime() {
        return holdTime;
    }

    public void putCallName(int callId, String callName) {
        // A second put for the same call id replaces the earlier name. Entries are removed only by
        // setCallNameRemoved or clearCalls.
        callNames.put(callId, callName);
    }

    public String getCallName(int callId) {
        // Unknown ids give null. The containsKey test yields the same result as a bare get,
        // because put stores whatever name it is given.
        if (callNames.containsKey(callId)) {
            return callNames.get(callId);
        } else {
            return null;
        }
    }

    /**
     * The call log record id of a listed call, null when the call is not (or no longer) listed.
     */
    public String getCdrIdByCallId(int callId) {
        InCallModel call = getCallModel(callId);
        return call == null ? null : call.getCdrId();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Forgets every call and its bookkeeping (names, devices, modes), e.g. on logout. Nothing is
     * hung up here.
     */
    public void clearCalls() {
        callList.clear();
        callNames.clear();
        callDevices.clear();
        switchFlipStatus = null;
        pendingCall = null;
        conferenceMode = false;
        transferring = false;
        transferredCall = false;
        allHeld = false;
        allMuted = false;
    }

    /**
     * Hands a call notice (invite, SIP status, push...) to the handler for its kind.
     */
    public <T> void invokeCallback(T model, CallStateHandler<T> handler) {
        handler.handle(model);
    }

    /**
     * An incoming call offered with no codec in common was hung up by the SDK path; the user is
     * told the call could not be taken.
     */
    public void handleCodecNotSupport(int startTimestamp) {
        Logger.info("handleCodecNotSupport startTimestamp=%d", startTimestamp);
        ToastUtils.showCenterToast(R.string.call_codec_not_supported);
    }

    public void setCallNameRemoved(int callId) {
        if (callNames.containsKey(callId)) {
            callNames.remove(callId);
        }
    }

    /**
     * 所有的Interface设备
     */
    public List<CallDeviceVo> getCallDevices() {
        // Returns the live device list. getCallDeviceList clears and refills this same list, so
        // callers holding the reference see each refresh.
        return callDevices;
    }

    /**
     * 清空设备、Flip状态和待处理的呼出
     */
    public void resetCallDevices() {
        // Clears the devices, the flip status and the pending outgoing call, and leaves the call
        // list alone; clearCalls also resets these three along with the calls.
        getCallDevices().clear();
        setSwitchFlipStatus(null);
        setPendingCall(null);
    }

    /**
     * 服务器支持的Interface设备 - Call&Flip
     */
    public List<CallDeviceVo> getSwitchableDevices() {
        // Builds a new list on every call. Devices without a CallVo are skipped, and only devices
        // whose is_can_switch equals exactly 1 are kept, in their original order.
        List<CallDeviceVo> callDeviceVos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(getCallDevices())) {
            for (CallDeviceVo callDeviceVo : getCallDevices()) {
                if (callDeviceVo.getCallVo() != null) {
                    if (callDeviceVo.getCallVo().getIs_can_switch() == 1) {  // 支持Switch&Flip
                        callDeviceVos.add(callDeviceVo);
                    }
                }
            }
        }
        return callDeviceVos;
    }

    /**
     * 取Call&Flip的状态
     */
    public SwitchFlipStatusVo getSwitchFlipStatus() {
        return switchFlipStatus;
    }

    /**
     * 设置Call&Flip的状态-设备的状态
     */
    public void setSwitchFlipStatus(SwitchFlipStatusVo switchFlipStatus) {
        this.switchFlipStatus = switchFlipStatus;
    }

    /**
     * 获取路由模式
     */
    public int getAudioRoute() {
        // The first call counts as video when its videoStatus ordinal is above Voice. That result
        // is used only when neither a Bluetooth headset nor a wired or USB headset is found.
        boolean supportALW = CollectionUtils.isNotEmpty(callList) && callList.getFirst().getVideoStatus() > VideoStatus.Voice.ordinal();
        // Derives a route only when the cache is -1, in this order: a Bluetooth headset gives 2, a
        // wired or USB headset gives 3, a video first call gives 1, anything else gives 0. The
        // value stays cached until something sets it back to -1, as finishAllCalls and
        // onCallFinished do.
        if (audioRoute == -1) {
            if (MediaUtil.getInstance().isBluetoothHeadsetConnected()) {
                audioRoute = 2;
            } else if (MediaUtil.getInstance().hasWiredOrUsbHeadset(App.getInstance().getAppContext())) {
                audioRoute = 3;
            } else if (supportALW) {
                audioRoute = 1;
            } else {
                audioRoute = 0;
            }
        }

        return audioRoute;
    }

    public void setAudioRoute(int audioRoute) {
        // Setting -1 makes the next getAudioRoute derive the route again from the connected
        // devices.
        this.audioRoute = audioRoute;
    }

    public void setRouteChanging(boolean isRouteChanging) {
        // Set to true by changeAudioRoute for manual changes and to false by finishAllCalls.
        // restoreAudioRoute acts only while it is false.
        routeChanging = isRouteChanging;
    }

    public InCallModel getPendingCall() {
        return pendingCall;
    }

    /**
     * 记录待处理的呼出通话
     *
     * @param pendingCall 呼出通话
     */
    public void setPendingCall(InCallModel pendingCall) {
        this.pendingCall = pendingCall;
    }

    /**
     * 根据联动ID和开始时间查找通话
     */
    public InCallModel findCallByLinkedId(String linkedId, long callStartTime) {
        // Needs both a null-safe linked-id match and an exact start-timestamp match. It returns
        // the first hit in list order, so the newest matching call wins.
        if (hasCalls()) {
            for (InCallModel call : callList) {
                if (Objects.equals(call.getLinkedId(), linkedId) && callStartTime == call.getStartTimestamp()) {
                    return call;
                }
            }
        }

        return null;
    }

    public InCallModel getCallModel(int callId) {
        // Searches a snapshot copy of the list, so entries added or removed in callList during the
        // search do not disturb the loop.
        LinkedList<InCallModel> calls = new LinkedList<>(getInstance().getCallList());

        return findCallById(callId, calls);
    }

    /**
     * 找到 InCallModel
     */
    public InCallModel findCallById(int callId, LinkedList<InCallModel> callsToFind) {
        // Returns the first call with the given id in the order of the list passed in, or null
        // when nothing matches.
        if (CollectionUtils.isNotEmpty(callsToFind)) {
            for (InCallModel call : callsToFind) {
                if (callId == call.getCallId()) {
                    return call;
                }
            }
        }
        return null;
    }

    /**
     * 在通话列表中查找 InCallModel
     */
    public InCallModel findActiveCallById(int callId) {
        // Unlike getCallModel, this walks the live list and makes no copy.
        if (hasCalls()) {
            for (InCallModel call : getCallList()) {
                if (call.getCallId() == callId) {
                    return call;
                }
            }
        }
        return null;
    }

    /**
     * 移除通话
     */
    public InCallModel removeCall(int callId, LinkedList<InCallModel> calls) {
        if (CollectionUtils.isNotEmpty(calls)) {
            // Keeps the last index whose id matches. -1 means no match, and the method then
            // returns null without touching any flag.
            int removeIndex = -1;
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i).getCallId() == callId) {
                    removeIndex = i;
                }
            }
            if (removeIndex > -1) {
                // Conference mode ends when at most two calls are listed before the removal, so
                // one or none remains afterwards. Every listed call loses its multiparty flag and
                // the conference start time is reset to 0.
                if (isConferenceMode() && calls.size() <= 2) {
                    setConferenceMode(false);
                    setConferenceStartTime(0L);
                    for (InCallModel call : calls) {
                        call.setMultiparty(false);
                    }

                    boolean isRemoveFirst = (removeIndex == 0);
                    if (calls.size() > 1) {
                        // The survivor is index 1 when the first call is removed, otherwise index
                        // 0. A survivor muted as a conference member is unmuted through the
                        // conference path; otherwise, if all calls were muted, it gets a plain
                        // unmute. Either way allMuted is cleared.
                        InCallModel lastCall = calls.get(isRemoveFirst ? 1 : 0);

                        boolean isMute = lastCall.isMute();
                        Logger.info("恢复单通通话 解除最后一个成员的静音状态 mute:%b isMute():%b", isMute, isAllMuted());
                        if (isMute) {
                            getInstance().unMuteConferenceMember(lastCall);
                            setAllMuted(false);
                        } else if (isAllMuted()) {
                            getInstance().unMuteCall(lastCall);
                            setAllMuted(false);
                        }
                    }
                }
                // Applies when the first call is a transfer leg. With three calls listed, removing
                // index 1 clears that leg's transfer flag and transferredCall; removing index 0
                // clears only transferredCall; removing index 2 changes neither.
                if (calls.getFirst().isTransfer()) {
                    if (calls.size() == 3) { // 转移取消并挂断其中一通通话
                        if (removeIndex == 1) {
                            calls.getFirst().setTransfer(false);
                            setTransferredCall(false);
                        } else if (removeIndex == 0) {
                            setTransferredCall(false);
                        }
                    } else {
                        // With other list sizes, the partner left is at 1 - removeIndex, so
                        // removing index 0 keeps index 1. That partner is taken off hold if
                        // needed, and all transfer flags are cleared.
                        InCallModel lastCall = calls.get(1 - removeIndex);
                        if (lastCall.isHold()) {
                            unHoldCall(lastCall);
                        }
                        lastCall.setTransfer(false);
                        setTransferredCall(false);
                        setTransferring(false);
                    }
                } else if (calls.size() == 2) {
                    // With two ordinary calls, the remaining one is taken off hold and any
                    // transfer preparation is dropped before the entry is removed.
                    unHoldCall(calls.get(1 - removeIndex));
                    setTransferring(false);
                }

                Logger.info("remove callId==" + calls.get(removeIndex).getCallId());
                // The entry is removed only after the hold and transfer repairs above, because
                // they read it by index. The removed call is then passed to
                // CallLogManager.updateCdrRead with empty strings.
                InCallModel remove = calls.remove(removeIndex);
                CallLogManager.getInstance().updateCdrRead(remove, "", "");

                // When the list has just become empty, the microphone foreground service is
                // stopped and message 1009 is sent to AppSdk.handler, the same message that
                // finishAllCalls sends.
                if (!CollectionUtils.isNotEmpty(calls)) {
                    if (getInstance().getMicroPhoneIntent() != null) {
                        Logger.info("stopService MicroPhoneService");
                        App.getInstance().getAppContext().stopService(getInstance().getMicroPhoneIntent());
                    }
                    AppSdk.handler.sendEmptyMessage(1009);
                }

                // VideoCallManager receives both the removed call and the list that is now
                // shorter.
                VideoCallManager.getInstance().resetVideoCall(remove, calls);

                return remove;
            }
        }
        return null;
    }

    public int[][] getCallStateArrays() {
        // Builds three parallel arrays in list order: call ids, hold flags and mute flags as 1 or
        // 0. For example, calls [7 held, 9 muted] give {7,9}, {1,0} and {0,1}. With no calls each
        // of the three is null rather than empty, so the three getters below also return null
        // then.
        int[] callIds = null;
        int[] hold = null;
        int[] mute = null;

        if (CollectionUtils.isNotEmpty(callList)) {
            int size = callList.size();
            callIds = new int[size];
            hold = new int[size];
            mute = new int[size];

            for (int i = 0; i < size; i++) {
                InCallModel inCallModel = callList.get(i);
                callIds[i] = inCallModel.getCallId();
                hold[i] = inCallModel.isHold() ? 1 : 0;
                mute[i] = inCallModel.isMute() ? 1 : 0;
            }
        }
        return new int[][]{callIds, hold, mute};
    }

    public int[] getCallIdArray() {
        return getCallStateArrays()[0];
    }

    /**
     * 获取所有通话的Hold状态
     */
    public int[] getHoldStates() {
        return getCallStateArrays()[1];
    }

    public int[] getMuteStates() {
        return getCallStateArrays()[2];
    }

    /**
     * 处于活跃状态的通话ID
     */
    private int[] getActiveCallIds() {
        // Keeps the calls that are not on hold, in list order. With no calls the result is an
        // empty array, never null, which is the form conferenceHoldAll and conferenceUnHoldAll are
        // given.
        List<InCallModel> calls = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                if (call.isHold()) {
                    continue;
                }
                calls.add(call);
            }
        }
        int[] ids = new int[calls.size()];
        for (int i = 0; i < calls.size(); i++) {
            ids[i] = calls.get(i).getCallId();
        }
        return ids;
    }

    public void finishAllCalls(Context context) {
        Logger.info("finishAllCall");

        // Clears the finishing flag, then closes the call screen and cancels its notification
        // before any audio teardown starts.
        getInstance().setFinishing(false);
        getInstance().closeCallActivity();

        AppSdk.handler.sendEmptyMessage(1009);

        getInstance().setTransferredCall(false);
        getInstance().setConferenceMode(false);

        // 停止所有播放的声音
        MediaUtil.getInstance().stopPlay();

        // SCO is closed only when the device has no system call in progress, so audio that a
        // system call is using is left in place.
        if (!getInstance().isInPhoneCall()) {
            MediaUtil.getInstance().closeSco2();
        }

        MediaUtil.getInstance().unregisterAudioChangeReceiver();

        // releaseAudioResources
        RemoteControlHelper.getInstance().release(context);
        // MediaUtil's route goes back to 0 and this manager's route to -1, so the next call
        // derives its route afresh. Clearing routeChanging lets restoreAudioRoute act again.
        MediaUtil.getInstance().setAudioRoute(0);
        getInstance().setAudioRoute(-1);
        getInstance().setRouteChanging(false);

        if (getInstance().getMicroPhoneIntent() != null) {
            Logger.info("stopService MicroPhoneService");
            context.stopService(getInstance().getMicroPhoneIntent());
        }

        VideoCallManager.getInstance().setHideDialPad(false);
    }

    //单例
    public static CallManager getInstance() {
        // Double-checked locking: the unsynchronized first test keeps the common path lock-free,
        // and the second test inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    public void jumpToCallActivity(Context context, boolean isNotifyClicked) {
        Logger.info("jump2CallActivity isNotifyClicked:%b", isNotifyClicked);
        // Either posts the ongoing-call notification (marked as clicked) or opens the call screen
        // directly, and never both.
        if (shouldShowCallNotification(context, isNotifyClicked)) {
            showCallNotification(context, true);
        } else {
            realJumpToCallActivity(context, null);
        }
    }

    private boolean shouldShowCallNotification(Context context, boolean isNotifyClicked) {
        // A notification needs call notifications enabled in AppManager and the app either in the
        // background or with App notifications enabled. Example: enabled, foreground and App
        // notifications off gives false, so the activity opens instead.
        boolean isNotifyAllowed = AppManager.isCallNotificationEnabled()
                && (SystemUtils.isAppInBackground(context) || App.getInstance().isNotifyEnabled());
        boolean isShowCallNotification = isNotifyAllowed && isCallNotificationAllowed(isNotifyClicked);
        Logger.info("isShowCallNotification:%b", isShowCallNotification);

        return isShowCallNotification;
    }

    private boolean isCallNotificationAllowed(boolean isNotifyClicked) {
        // False only when the device restricts notifications and the request came from a
        // notification click; every other combination allows the notification.
        return !DeviceHelper.isNotificationRestricted() || !isNotifyClicked;
    }

    //来电时跳转CallActivity
    public void launchIncomingCall(Context context) {
        Logger.info("启动来电");
        jumpToCallActivity(context, false);
    }

    /**
     * 跳转通话页面
     *
     * @param model 需要带到通话页面的通话，可为空
     */
    public void realJumpToCallActivity(Context context, InCallModel model) {
        Logger.info("realJump2CallActivity");
        // The model, when given, travels as the "data" extra. FLAG_ACTIVITY_NEW_TASK is needed
        // because the context may be a service or the application rather than an activity.
        Intent intent = new Intent(context, CallContainerActivity.class);
        if (model != null) {
            intent.putExtra("data", model);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // While the app is not ready, MainActivity is started beneath the call screen in one
        // startActivities call, so leaving the call screen lands in the main screen instead of
        // exiting.
        if (!App.getInstance().isReady()) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{mainIntent, intent});
        } else {
            context.startActivity(intent);
        }
    }

    //更新通话界面的通知
    public void showCallNotification(Context context, boolean isNotifyClicked) {
        // Returns early while the microphone foreground service intent is set, because that
        // service already shows its own notification.
        if (microPhoneIntent != null) {
            return;
        }
        Logger.info("makeNewCallNotification");
        Intent mainIntent;
        Intent callIntent = new Intent(context, CallContainerActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent;
        if (!App.getInstance().isReady()) {
            mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 3 with FLAG_UPDATE_CURRENT updates the same PendingIntent on each
            // refresh instead of creating new ones; code 7 belongs to the microphone service
            // notification.
            intent = PendingIntent.getActivities(context, 3, new Intent[]{mainIntent, callIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 3, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        String title = "", content = "";

        // With no calls the title and content stay empty and 3 is passed as the start time.
        // Otherwise the first call's start timestamp, cast to int, is both the start time and the
        // id that closeCallActivity later cancels.
        int startTime = 3;
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel currentCall = callList.getFirst();
            title = currentCall.getCallName();
            startTime = (int) currentCall.getStartTimestamp();
            notificationId = startTime;

            VideoCallManager.getInstance().bindCall(currentCall);

            // Ordinary calls get the in-call text when outgoing or accepted and the incoming text
            // otherwise, each in a video or voice wording depending on the video status.
            // Conference calls get the conference title and in-call text once accepted, and the
            // conference invite text before that.
            if (TextUtils.isEmpty(currentCall.getConfId())) {
                if (currentCall.isCallOut() || currentCall.isAccept()) {
                    content = currentCall.getVideoStatus() > VideoStatus.Voice.ordinal() ?
                            context.getString(R.string.call_video_notification_inacall) : context.getString(R.string.call_notification_inacall);
                } else {
                    content = currentCall.getVideoStatus() > VideoStatus.Voice.ordinal() ?
                            context.getString(R.string.call_video_notification) : context.getString(R.string.call_notification);
                }
            } else {
                if (currentCall.isAccept()) {
                    title = context.getString(R.string.conference_conference);
                    content = context.getString(R.string.call_notification_conference_inacall);
                } else {
                    content = context.getString(R.string.call_notification_conference);
                }
            }
        }

        NotificationUtils.showCallNotification(context, intent, title, content, isNotifyClicked, startTime);
    }

    //启动麦克风前台服务
    public void startMicroPhoneService(Context context) {
        // Runs only from Android 11 and only when call notifications are off. Once the service
        // starts, microPhoneIntent stays set, and that suppresses showCallNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !App.getInstance().isNotifyEnabled()) {
            Logger.info("makeMicroPhoneNotification");
            Intent callIntent = new Intent(context, CallContainerActivity.class);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 7 keeps this PendingIntent apart from the call notification's code 3.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 7, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            Logger.info("start microPhoneServiceIntent");
            String title = context.getString(R.string.call_call);
            microPhoneIntent = new Intent(context, MicroPhoneService.class);
            Notification notification = NotificationUtils.buildMicroPhoneNotification(context, pendingIntent, title);
            // The built notification travels to MicroPhoneService as the "data" extra.
            microPhoneIntent.putExtra("data", notification);
            try {
                ContextCompat.startForegroundService(context, microPhoneIntent);
            } catch (Exception e) {
                Logger.error(e, "startForegroundService");
                // On failure the intent goes back to null, so showCallNotification is no longer
                // suppressed and the next makeCall tries to start the service again.
                microPhoneIntent = null;
            }
        }
    }

    //取消通话界面的通知
    public void cancelCallNotification(int notificationId) {
        // Also stops any ringtone or tone that MediaUtil is playing, so cancelling an
        // incoming-call notification silences it.
        Logger.debug("cancelCallNotification:" + notificationId);
        NotificationUtils.cancelNotification(App.getInstance().getAppContext(), notificationId);
        MediaUtil.getInstance().stopPlay();
    }

    //关闭通话 Activity
    public void closeCallActivity() {
        // Finds the call screen by class name among the activities AppManager tracks, and finishes
        // it only if it is not already destroyed. The notification is cancelled in every case.
        Activity callActivity = AppManager.findActivityByName(CallContainerActivity.class.getName());
        Logger.info("结束通话页面情况: " + (callActivity != null ? callActivity.isDestroyed() : "null"));
        if (callActivity != null && !callActivity.isDestroyed()) {
            callActivity.finish();
        }
        NotificationUtils.cancelNotification(App.getInstance().getAppContext(), notificationId);
    }

    //关闭通话页面的Fragment
    private void popCallFragment(Activity activity) {
        // popBackStack with flags 0 pops every entry above the one named tag_fragment_call and
        // keeps that entry. The support manager is used for FragmentActivity, the platform manager
        // otherwise.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack("tag_fragment_call", 0);
        } else {
            activity.getFragmentManager().popBackStack("tag_fragment_call", 0);
        }
    }

    public void onCallFinished() {
        // Any open route picker is dismissed first. When the route is not speaker it is reset to
        // -1, and isHandsetRoute then derives it again; for example, a connected Bluetooth headset
        // yields 2, which reopens SCO.
        dismissAudioPopup();

        // 非扬声器时重置音频路由
        if (!isSpeakerRoute()) {
            setAudioRoute(-1);
            if (isHandsetRoute()) {
                MediaUtil.getInstance().openSco2();
            }
        }

        // sent event
        notifyCallStateChanged();
    }

    private void notifyCallStateChanged() {
        // Posts an AudioRouteEvent, so subscribers refresh their route display rather than the
        // call state.
        EventBus.getDefault().post(new AudioRouteEvent());
    }

    //呼出通话
    private void startCall(Activity activity, String number, String trunkName, String calleeName, int isVideo) {
        // Ignores a dial less than 500 ms after the last accepted one. Example: accepted at
        // t=1000, a tap at 1300 is dropped (300 < 500) and one at 1600 passes. The stamp is taken
        // before the checks below, so a dial that is refused later still counts.
        synchronized (this) {
            int delay = 500;
            long curMillis = System.currentTimeMillis();
            if (curMillis - lastDialTime < delay) {
                Logger.info("重复呼出，忽略这通呼出！！");
                return;
            }
            lastDialTime = curMillis;
        }

        // The checks run in this order: floating window shown, a call active as App reports, no
        // network, empty number. Each one ends the dial with no call model created.
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持拨打电话");
            return;
        }

        if (App.getInstance().isCallActive()) {
            Logger.info("gsm通话中,限制呼出");
            return;
        }

        //网络关闭的提示
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Logger.info("callWithRoute isNetworkConnected :false");
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
            return;
        }

        if (TextUtils.isEmpty(number)) {
            ToastUtils.showBottomToastText(activity.getString(R.string.me_tip_empty, activity.getString(R.string.contacts_number)));
            return;
        }

        // 注册sip监听事件
        AppSdk.registerSipHandler();

        EventBus.getDefault().postSticky(new CallStartingEvent());

        requestPermissionsAndDial(activity, number, trunkName, calleeName, "", isVideo);
    }

    /**
     * 申请权限
     */
    private void requestPermissionsAndDial(Activity activity, String number, String trunkName, String calleeName, String uniqueId, int isVideo) {
        // Audio calls ask for phone state and microphone, plus BLUETOOTH_CONNECT from Android 12.
        // Any isVideo above 0 adds CAMERA.
        List<String> needPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isVideo > 0) {
                needPermissions.addAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT));
            } else {
                needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.BLUETOOTH_CONNECT));
            }
        } else {
            if (isVideo > 0) {
                needPermissions.addAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.RECORD_AUDIO));
            } else {
                needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO));
            }
        }
        PermissionManager.getInstance().requestPermissions(activity, new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                // Only isVideo equal to 1 refreshes the capture devices and starts the camera
                // before dialing; the dial keeps the original isVideo value.
                if (isVideo == 1) {
                    VideoCallManager.getInstance().refreshCaptureDevices();
                    VideoCallManager.getInstance().startCamera();
                }
                dialOut(activity, number, trunkName, calleeName, uniqueId, isVideo);
            }

            // Outside the camera-only case below, a denial ends the dial here and no call model is
            // created.
            @Override
            public void onFailure(List<String> deniedPermissions) {
                // 仅拒绝摄像头时改为语音呼出
                if (isOnlyCameraDenied(isVideo, deniedPermissions)) {
                    dialOut(activity, number, trunkName, calleeName, uniqueId, 0);
                }
            }
        }, needPermissions);
    }

    /**
     * 视频呼出时，仅拒绝了摄像头权限
     */
    private boolean isOnlyCameraDenied(int isVideo, List<String> deniedPermission) {
        // Example: isVideo 1 with denied list [CAMERA] gives true; [CAMERA, RECORD_AUDIO] or
        // isVideo 0 give false.
        return isVideo == 1 && deniedPermission.size() == 1 && Manifest.permission.CAMERA.equals(deniedPermission.get(0));
    }

    //拨出通话
    private void dialOut(Context context, String number, String trunkName, String calleeName, String unique, int isVideo) {
        // The number is stored in its formatted form under last_call_out_number before dialing.
        // The new model has call id -1 and is marked outgoing with the current time as its income
        // time.
        PreferenceUtils.putString(context, "last_call_out_number", EditTextHelper.formatNumber(number, LoginManager.getInstance().supportsFourMultiCall()));

        InCallModel model = new InCallModel(-1, calleeName, number, trunkName);
        model.setCallOut(true);
        model.setIncomeTime(System.currentTimeMillis());
        model.setUnique(unique);
        model.setVideoStatus(isVideo);
        if (!TextUtils.isEmpty(unique)) {
            // Only switch dials from callDevice carry a unique id, so only they become the pending
            // call; the dial paths through startCall pass an empty string and leave pendingCall as
            // it was.
            getInstance().setPendingCall(model);
        }
        realJumpToCallActivity(context, model);
    }

    public void dialVideoWithId(Activity activity, String number, String trunkName, String calleeName) {
        // The two WithId variants pass a trunk name; the plain variants pass an empty trunk. The
        // last argument chooses video (1) or voice (0), and all four run the same startCall
        // checks.
        startCall(activity, number, trunkName, calleeName, 1);
    }

    public void dialVideo(Activity activity, String number, String calleeName) {
        startCall(activity, number, "", calleeName, 1);
    }

    public void dialAudioWithId(Activity activity, String number, String trunkName, String calleeName) {
        startCall(activity, number, trunkName, calleeName, 0);
    }

    public void dialAudio(Activity activity, String number, String calleeName) {
        startCall(activity, number, "", calleeName, 0);
    }

    public void unHoldCall(InCallModel currentCall) {
        // Returns untouched while a system call is active and CallKit is not. Otherwise the hold
        // flag and hold start time are cleared, and the call is unmuted unless it belongs to a web
        // conference.
        Logger.info("newUnHoldCall  inCallModel:%s", currentCall.toString());

        if (!isCallKitActive() && isInPhoneCall()) { // 系统通话中，不解除hold
            return;
        }

        if (currentCall.isHold()) {
            currentCall.setHold(false);
            currentCall.setHoldStartTime(0L);

            // 非网页会议时解除静音
            if (TextUtils.isEmpty(currentCall.getWebConferenceId())) {
                currentCall.setMute(false);
            }
        }

        if (CallManager.getInstance().isCallKitActive()) {
            CallKitManager.instance.setCallActive(currentCall.getCallNumber());
        }

        // callIds is null only when the list is empty, so multiparty calls take the conference
        // path whenever calls are listed. A single call also resets holdStatus to 0 after the SDK
        // has been given the old value.
        int[] callIds = getCallIdArray();
        if (currentCall.isMultiparty() && callIds != null) {
            AppSdk3.conferenceUnHold(currentCall.getCallId(), currentCall.getHoldStatus());
        } else {
            AppSdk3.unHoldCall(currentCall.getCallId(), currentCall.getHoldStatus());
            currentCall.setHoldStatus(0);
        }
    }

    public void answerCall(int callId, int needAnswerVideo) {
        // Any needAnswerVideo above the Voice ordinal answers with video. The call must be in the
        // list; an unknown id returns before any permission request.
        boolean videoAnswer = needAnswerVideo > VideoStatus.Voice.ordinal();
        int videoFlag = videoAnswer ? 1 : 0;
        Logger.info("newAnswerCall  callId=%d, video=%d", callId, videoFlag);
        InCallModel call = getInstance().getCallModel(callId);
        List<String> needPermissions = new ArrayList<>();
        if (call == null) {
            return;
        }
        // CAMERA is requested only for a video answer whose preview status is empty; a call with a
        // preview status set is not asked for the camera again.
        if (videoFlag == 1 && TextUtils.isEmpty(call.getPreviewStatus())) {
            needPermissions.add(Manifest.permission.CAMERA);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT));
        } else {
            needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO));
        }

        PermissionManager.getInstance().requestPermissions(App.getInstance().getCurrentActivity(), new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                acceptCall(call, videoFlag, callId);
            }

            @Override
            public void onFailure(List<String> deniedPermissions) {
                // A camera denial tells the SDK to switch this call to voice; no branch here calls
                // acceptCall after a denial, so the call stays unanswered.
                for (String permission : deniedPermissions) {
                    if (Objects.equals(permission, Manifest.permission.CAMERA)) {
                        AppSdk3.switchVideo(callId, 0);
                    }
                }
            }
        }, needPermissions);
    }

    public void acceptCall(InCallModel call, int needAnswerVideo, int callId) {
        if (call != null) {
            // A null call still goes through the camera and SDK steps; only the local answer flags
            // are skipped.
            call.setCallStatus(CallManager.answerStatus);
            call.setAnswer(true);
        }

        if (needAnswerVideo == 1) {
            VideoCallManager.getInstance().startCamera();
        }
        AppSdk3.answerCall(callId, needAnswerVideo);

        MediaUtil.getInstance().stopPlay();
    }

    public void syncRecordStatusAsync() {
        // Runs only on supported servers while calls exist. The SDK query runs on the calling
        // thread; parsing and updating run later as a task on the call thread pool.
        if (LoginManager.getInstance().isSupportedServer() && hasCalls()) {
            ResultModel model = AppSdk.getPSeriesCallRecordStatus();
            if (model.getCode() == 0) {
                FutureTask<Void> futureTask = new FutureTask<>(() -> syncRecordStatus(model));
                ThreadPoolManager.getInstance().submitCallTask(futureTask);
            }
        }
    }

    private Void syncRecordStatus(ResultModel model) {
        // Every record in call_list updates matching calls, and one CallStateChangedEvent for the
        // first call follows. Parse errors go to AppEnvironment.handleCrash, and the finally block
        // always removes the first call task from the pool queue.
        try {
            String result = (String) model.getObject();

            if (!TextUtils.isEmpty(result) && hasCalls()) {
                JSONObject jsonObject = (JSONObject) JSON.parse(result);
                JSONArray recordArray = jsonObject.getJSONArray("call_list");
                if (CollectionUtils.isNotEmpty(recordArray)) {
                    for (Object record : recordArray) {
                        getInstance().updateRecordStatus((JSONObject) record);
                    }

                    InCallModel call = getInstance().getCallList().getFirst();
                    EventBus.getDefault().post(new CallStateChangedEvent(call));
                }
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "syncRecordStatus");
        }
        finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    public void updateRecordStatus(JSONObject jsonObject) {
        // Matches calls by SIP call id, either caller or callee. "recording" sets record and
        // recordable, "stop" clears both, and any other state clears record but leaves the call
        // recordable.
        String state = jsonObject.getString("record_status"); // 录音状态
        String callerId = jsonObject.getString("caller_sip_callid"); // 主叫sip callId
        String calleeId = jsonObject.getString("callee_sip_callid"); // 被叫sip callId
        String featureType = jsonObject.getString("call_feature"); // 功能类型

        String featureNum = jsonObject.getString("call_feature_number"); // 功能号码

        for (InCallModel call : getInstance().getCallList()) {
            if (Objects.equals(call.getSipCallId(), callerId) || Objects.equals(call.getSipCallId(), calleeId)) {
                if (Objects.equals(state, "recording")) {
                    call.setRecord(true);
                    call.setRecordAble(true);
                } else if (Objects.equals(state, "stop")) {
                    call.setRecord(false);
                    call.setRecordAble(false);
                } else {
                    call.setRecord(false);
                    call.setRecordAble(true);
                }


            } else if ("conference".equals(featureType)
                    && Objects.equals(featureNum, call.getCallNumber())) {
                call.setAlwaysDisableRecord(true);
                call.setRecord(Objects.equals(state, "recording"));
            }
        }
    }

    /**
     * 结束所有通话（挂断）
     */
    public void hangUpAll(Context context) {
        // The list is cleared first, so no per-call hold or transfer repair runs; finishAllCalls
        // tears down UI and audio, and the SDK hangs up last.
        getCallList().clear();

        finishAllCalls(context);
        AppSdk3.hangUpAll();
    }

    /**
     * 结束一通通话（挂断）
     */
    public void hangUpCall(int callId, Context context) {
        Logger.info("newHangUpCall  callId==" + callId);
        // The local entry is removed before the SDK hang-up, so UI and state update even if the
        // SDK call is slow. A call id of -1, which dialOut gives each new outgoing model, is never
        // sent to the SDK.
        removeCall(callId, getCallList());

        if (!hasCalls()) {
            finishAllCalls(context);
        }
        if (callId != -1) {
            //结束通话
            AppSdk3.hangUpCall(callId);
        }
    }

    //结束三方中所有通话剩余成员
    public void hangUpConference(Context context) {
        Logger.info("结束三方通话 hangupAllCall");
        // Ids are collected before the loop because each hangUpCall removes its entry from
        // callList while the loop runs.
        int[][] callStateArrays = getCallStateArrays();
        int[] callIds = callStateArrays[0];
        for (int callId : callIds) {
            getInstance().hangUpCall(callId, context);
        }
    }

    //结束第一通通话（挂断）
    public void hangUpFirstCall(Context context, boolean isAnswer) {
        if (CollectionUtils.isNotEmpty(callList)) {
            // Removes index 0 directly, without removeCall's hold and transfer repair, and marks
            // it state 6. A linked id is recorded as state 2 when answered and 3 when not, under
            // the call's start timestamp.
            InCallModel remove = callList.remove(0);
            String linkedId = remove.getLinkedId();
            remove.setCallState(6);
            finishAllCalls(context);

            if (!TextUtils.isEmpty(linkedId)) {
                if (isAnswer) {
                    LinkedIdCache.getInstance().updateState(linkedId, remove.getStartTimestamp(), 2);
                } else {
                    LinkedIdCache.getInstance().updateState(linkedId, remove.getStartTimestamp(), 3);
                }
            }

            MediaUtil.getInstance().stopPlay();
            EventBus.getDefault().post(new CallStateChangedEvent(200, remove.getCallState(), remove.getCallId(), remove.isCallOut(), remove.getCallNumber()));
        }
    }

    public void answerFirstCall() {
        if (CollectionUtils.isNotEmpty(callList)) {
            // Index 0 stays in the list and becomes state 0 with the answer status. Its linked id
            // is recorded as state 1, and a video call starts the camera before ringing stops.
            InCallModel remove = callList.get(0);
            String linkedId = remove.getLinkedId();
            remove.setCallState(0);
            remove.setCallStatus(answerStatus);
            remove.setAnswer(true);
            EventBus.getDefault().post(new CallStateChangedEvent(200, remove.getCallState(), remove.getCallId(), remove.isCallOut(), remove.getCallNumber()));

            if (!TextUtils.isEmpty(linkedId)) {
                LinkedIdCache.getInstance().updateState(linkedId, remove.getStartTimestamp(), 1);
            }

            if (remove.getVideoStatus() > VideoStatus.Voice.ordinal()) {
                VideoCallManager.getInstance().startCamera();
            }

            MediaUtil.getInstance().stopPlay();
            EventBus.getDefault().post(new CallStateChangedEvent(200, remove.getCallState(), remove.getCallId(), remove.isCallOut(), remove.getCallNumber()));
        }
    }

    //多方呼叫
    public void makeMultipartyCall(String num, String trunkName, String tag, Activity activity) {
        Logger.info("makeMultipartyCall  number==%s,  trunkName==%s,  route==%s", num, trunkName, tag);
        // The contact lookup supplies both the display name and the object attached to the new
        // call.
        Object object = AppManager.searchContact(num, true);
        String name = AppManager.resolveDisplayName(num, object);
        InCallModel newCall = new InCallModel(name, num, trunkName);
        newCall.setObject(object);
        newCall.setCallOut(true);
        newCall.setMultiparty(true);

        // The new call goes to the front, so it becomes the current call, and gets its SDK id only
        // after being listed. The old first call is flagged multiparty too. With no calls listed,
        // everything is finished instead.
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel currentCall = callList.getFirst();
            currentCall.setMultiparty(true);
            callList.addFirst(newCall);
            newCall.setCallId(AppSdk3.makeNewCall(num, tag, NetworkUtils.isNetworkConnected(activity) ? 1 : 0, "", 0));
            popCallFragment(activity);
        } else {
            finishAllCalls(activity);
        }
    }

    //关闭声音
    public void muteCall(InCallModel call) {
        // A call with both a web conference id and channel id is muted through SDK operation 21
        // with a JSON body, and its local mute flag is not changed here. Other calls set the flag
        // only when AppSdk3.mute returns 0.
        if (!TextUtils.isEmpty(call.getWebConferenceId()) && !TextUtils.isEmpty(call.getWebChannelId())) {
            JSONObject requestObj = new JSONObject();
            requestObj.put("ext_num", ExtensionManager.getInstance().getLoginExtension().getExtension());
            requestObj.put("mute_status", "MuteOn");
            requestObj.put("conference_id", call.getWebConferenceId());
            requestObj.put("channel_id", call.getWebChannelId());
            requestObj.put("target_channel_id", call.getWebChannelId());
            SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(21, JSON.toJSONString(requestObj));
        } else if (AppSdk3.mute(call.getCallId()) == 0) {
            call.setMute(true);
        }
    }

    //打开声音
    public void unMuteCall(InCallModel call) {
        // Mirrors muteCall with MuteOff: web conference calls go through operation 21 without
        // touching the local flag, and other calls clear it only when AppSdk3.unMute returns 0.
        if (!TextUtils.isEmpty(call.getWebConferenceId()) && !TextUtils.isEmpty(call.getWebChannelId())) {
            JSONObject requestObj = new JSONObject();
            requestObj.put("ext_num", ExtensionManager.getInstance().getLoginExtension().getExtension());
            requestObj.put("mute_status", "MuteOff");
            requestObj.put("conference_id", call.getWebConferenceId());
            requestObj.put("channel_id", call.getWebChannelId());
            requestObj.put("target_channel_id", call.getWebChannelId());
            SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(21, JSON.toJSONString(requestObj));
        } else if (AppSdk3.unMute(call.getCallId()) == 0) {
            call.setMute(false);
        }
    }

    /**
     * Hold 多方通话中所有活跃成员
     */
    public void holdAllMembers() {
        // Collects the ids of calls not on hold before anything else. A first call whose
        // holdStatus is 0 gets 1 when its video status is above VideoRing, so unHoldAllMembers can
        // later tell the SDK.
        int[] activeCallIds = getActiveCallIds();
        int size = activeCallIds.length;
        Logger.info("holdAllMember callIds:%s", Arrays.toString(activeCallIds));

        if (hasCalls()) {
            InCallModel firstCall = getCallList().getFirst();
            if (firstCall.getHoldStatus() == 0) {
                boolean needRecord = firstCall.getVideoStatus() > VideoStatus.VideoRing.ordinal();
                firstCall.setHoldStatus(needRecord ? 1 : 0);
            }
        }

        AppSdk3.conferenceHoldAll(activeCallIds, size);
        setAllHeld(true);
        setHoldTime(System.currentTimeMillis());
    }

    public void unHoldAllMembers() {
        int[] callIds = getActiveCallIds();
        int size = callIds.length;
        Logger.info("unHoldAllMember callIds:%s", Arrays.toString(callIds));

        // Passes 1 as the last argument only when exactly one call is active and the first call's
        // holdStatus is 1, then resets it to 0; every other case passes 0. The hold time goes back
        // to 0.
        InCallModel firstCall = callList.getFirst();
        if (size == 1 && firstCall.getHoldStatus() == 1) {
            AppSdk3.conferenceUnHoldAll(callIds, size, 1);
            firstCall.setHoldStatus(0);
        } else {
            AppSdk3.conferenceUnHoldAll(callIds, size, 0);
        }
        setAllHeld(false);
        setHoldTime(0);
    }

    /**
     * 所有通话全部静音
     */
    public void muteAllCalls() {
        // Each call is muted in the SDK, but only the manager-wide allMuted flag changes; per-call
        // mute flags stay as they were.
        if (CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                AppSdk3.mute(call.getCallId());
            }
            setAllMuted(true);
        }
    }

    /**
     * 所有通话全部解除静音
     */
    public void unMuteAllCalls(boolean resetStatus) {
        // With resetStatus false the per-call mute flags are kept, which lets a caller restore
        // those individual states later.
        if (CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                AppSdk3.unMute(call.getCallId());
                if (resetStatus) {
                    call.setMute(false);
                }
            }
            setAllMuted(false);
        }
    }

    public void joinConference(int callId, int[] callIds, int[] holdStates, int[] isMutes, int length) {
        Logger.info("joinMultiPartyCalls currCallId=%d, count=%d", callId, length);
        // The parallel arrays come from getCallStateArrays in list order; length must match their
        // size.
        AppSdk3.conferenceJoin(callId, callIds, holdStates, isMutes, length);
    }

    public void holdCall(InCallModel call) {
        Logger.info("newHoldCall  callId==" + call.getCallId());
        // Holding also clears the local mute flag. CallKit, when active, is told the call is on
        // hold before the SDK is.
        if (!call.isHold()) {
            call.setHold(true);
            call.setHoldStartTime(System.currentTimeMillis());
            call.setMute(false);
        }

        if (CallManager.getInstance().isCallKitActive()) {
            CallKitManager.instance.setCallOnHold(call.getCallNumber());
        }

        if (call.isMultiparty()) {
            AppSdk3.conferenceHold(call.getCallId());
        } else {
            // A single call with holdStatus 0 gets 1 when its video status is above VideoRing;
            // unHoldCall passes that value back to the SDK.
            if (call.getHoldStatus() == 0) {
                boolean needRecord = call.getVideoStatus() > VideoStatus.VideoRing.ordinal();
                call.setHoldStatus(needRecord ? 1 : 0);
            }
            AppSdk3.holdCall(call.getCallId());
        }
    }

    /**
     * 取消多方电话的成员静音状态
     */
    public void unMuteConferenceMember(InCallModel call) {
        // Sends the whole current call state so the SDK can rebuild the conference; the local flag
        // clears only on result 0.
        int[] callIds = getCallIdArray();
        int length = callIds.length;
        int result = AppSdk3.conferenceUnMute(call.getCallId(), callIds, getHoldStates(), getMuteStates(), length);
        if (result == 0) {
            call.setMute(false);
        }
    }

    /**
     * 多方通话成员静音
     */
    public void muteConferenceMember(InCallModel call) {
        // Same snapshot as unMuteConferenceMember; the local mute flag is set only on result 0.
        int[] callIds = getCallIdArray();
        int length = callIds.length;
        int result = AppSdk3.conferenceMute(call.getCallId(), callIds, getHoldStates(), getMuteStates(), length);
        if (result == 0) {
            call.setMute(true);
        }
    }

    /**
     * 咨询转移通话
     */
    public void transferCall(int callId, int targetCallId, int type) {
        // Works on a copy, so the entries it reads stay put even if callList changes meanwhile.
        // CallKit gets disconnect cause 0 for the first two calls before the SDK transfer. The
        // first two calls' records are then updated whatever the transfer result.
        if (!CollectionUtils.isNotEmpty(callList)) {
            return;
        }
        LinkedList<InCallModel> copyCalls = new LinkedList<>(getCallList());

        String previewCallNum = copyCalls.getFirst().getCallNumber();
        if (CallManager.getInstance().isCallKitActive()) {
            CallKitManager.instance.setCallDisconnectCause(previewCallNum, 0);

            if (copyCalls.size() > 1) {
                String secondCallNum = copyCalls.get(1).getCallNumber();
                CallKitManager.instance.setCallDisconnectCause(secondCallNum, 0);
            }
        }

        int result = AppSdk3.transfer(callId, targetCallId, type);
        Logger.info("咨询转 result = %d", result);

        // 更新前两通通话的记录
        if (copyCalls.size() > 0) {
            InCallModel call = copyCalls.removeFirst();
            CallLogManager.getInstance().updateCdrRead(call, "", "");
        }
        if (copyCalls.size() > 0) {
            InCallModel call = copyCalls.removeFirst();
            CallLogManager.getInstance().updateCdrRead(call, "", "");
        }
    }

    private void blindTransferCall(Context context, String num) {
        // Blind-transfers the first call to num, then hangs it up locally and in the SDK. The
        // context must be an Activity, because it is cast when the call fragment is popped.
        if (CollectionUtils.isNotEmpty(callList)) {
            Logger.info("盲转移 通话情况:" + callList + ";呼出号码:" + num);

            int callId = callList.getFirst().getCallId();
            String previewCallNum = callList.getFirst().getCallNumber();

            if (CallManager.getInstance().isCallKitActive()) {
                CallKitManager.instance.setCallDisconnectCause(previewCallNum, 0);
            }

            AppSdk3.blindTransfer(callId, num, 0);
            hangUpCall(callId, context);
            setTransferring(false);
            popCallFragment((Activity) context);
        }
    }

    /**
     * 转移到指定号码，isFlip 为 true 时先呼出再转移，否则盲转
     */
    public void transferCallTo(Activity activity, String number, String tag, String callUri, boolean isFlip) {
        // An empty formatted number shows a toast and pops the call fragment. Flip dials first and
        // transfers afterwards; a blind transfer goes straight to tag prefixed to the number.
        String formattedNumber = EditTextHelper.formatNumber(number, LoginManager.getInstance().supportsFourMultiCall());
        if (TextUtils.isEmpty(formattedNumber)) {
            ToastUtils.showBottomToastText(activity.getString(R.string.me_tip_empty, activity.getString(R.string.contacts_number)));
            popCallFragment(activity);
            return;
        }
        if (isFlip) {
            makeFlipCall(activity, tag, callUri, formattedNumber);
        } else {
            blindTransferCall(activity, tag + formattedNumber);
        }
    }

    public boolean hasRecordableCall() {
        LinkedList<InCallModel> callList = getCallList();
        // True when any listed call is recordable on a supported server; other servers always give
        // false.
        if (LoginManager.getInstance().isSupportedServer() && CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                if (call.isRecordAble()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasRecordingCall(LinkedList<InCallModel> callList) {
        // Checks the list passed in, which need not be the manager's own list; unsupported servers
        // give false.
        if (LoginManager.getInstance().isSupportedServer() && CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                if (call.isRecord()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRecordDisabled() {
        boolean isDisableRecord = false;
        // Recording counts as disabled only on a supported server whose login result sets
        // ctlRecord to "no".
        if (LoginManager.getInstance().isSupportedServer()) {
            isDisableRecord = Objects.equals(LoginManager.getInstance().getLoginResultModel().getCtlRecord(), "no");
        }
        Logger.info("isDisableRecord:%b", isDisableRecord);
        return isDisableRecord;
    }

    //判断是否可以暂停录音
    public boolean isRecordPaused() {
        boolean isDisableRecord = false;
        // Pausing is allowed only on a supported server whose login result sets ctlRecord to
        // "yes".
        if (LoginManager.getInstance().isSupportedServer()) {
            isDisableRecord = Objects.equals(LoginManager.getInstance().getLoginResultModel().getCtlRecord(), "yes");
        }
        Logger.info("isPauseRecord:%b", isDisableRecord);
        return isDisableRecord;
    }

    public boolean hasAlwaysDisableRecord() {
        LinkedList<InCallModel> callList = getCallList();
        // True when any listed call was marked never recordable by updateRecordStatus's conference
        // branch.
        if (LoginManager.getInstance().isSupportedServer() && CollectionUtils.isNotEmpty(callList)) {
            for (InCallModel call : callList) {
                if (call.isAlwaysDisableRecord()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkCallPermissions(int isVideo) {
        // Builds the same list that answerCall requests, except that CAMERA is added only when
        // isVideo equals 1. This only checks the permissions and never requests them.
        List<String> needPermissions = new ArrayList<>();
        if (isVideo == 1) {  // 摄像头
            needPermissions.add(Manifest.permission.CAMERA);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT));
        } else {
            needPermissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO));
        }

        return PermissionManager.getInstance().hasAllPermissions(needPermissions);
    }

    /**
     * 将设备上的通话切换到本机
     */
    public void callDevice(Activity activity, CallDeviceVo callDeviceVo) {
        // Dials the device's call with its unique id, so dialOut records it as the pending call.
        // The caller's name falls back to its number when empty.
        CallVo callVo = callDeviceVo.getCallVo();
        if (callVo != null) {
            String uniqueId = callVo.getUnique_id();
            String callName = TextUtils.isEmpty(callVo.getCalling_name()) ? callVo.getCalling_number() : callVo.getCalling_name();
            requestPermissionsAndDial(activity, callVo.getCalling_number(), "", callName, uniqueId, callVo.getIs_video_call());
        }
    }

    /**
     * 构建Flip设备列表
     */
    public List<SwitchAndFlipItem> buildFlipDeviceList() {
        // Lists every recorded device. The label depends on the device type; fxs and sip devices
        // also carry their IP as the extension name, and unknown types get empty labels.
        List<SwitchAndFlipItem> items = new ArrayList<>();
        List<CallDeviceVo> callDeviceVos = getCallDevices();

        if (CollectionUtils.isNotEmpty(callDeviceVos)) {
            for (CallDeviceVo device : callDeviceVos) {
                String deviceType = device.getDevice_type();
                Context context = App.getInstance().getAppContext();
                String loginAppName = context.getString(R.string.app_name);
                boolean isPromotion = device.getLinkus_cti() == 1 || device.getWeb_cti() == 1;
                String extName = "";
                String typeName = "";
                switch (device.getDevice_type()) {
                    case "linkusweb":
                        typeName = context.getString(R.string.presence_web_client, loginAppName);
                        break;
                    case "linkusdesktop":
                        typeName = context.getString(R.string.presence_pc_client, loginAppName);
                        break;
                    case "fxs":
                        typeName = context.getString(R.string.cti_analogphone);
                        extName = device.getDevice_ip();
                        break;
                    case "sip":
                        typeName = device.getDevice_name();
                        extName = device.getDevice_ip();
                        break;
                    default:
                        break;
                }

                items.add(new SwitchAndFlipItem(deviceType, typeName, extName, true, isPromotion, device));
            }

            if (CollectionUtils.isNotEmpty(items)) {
                // Sorted with compareDevicePriority, so web clients come first and desktop clients
                // next.
                Collections.sort(items, (item1, item2) -> compareDevicePriority(item1, item2));
            }
        }

        return items;
    }

    /**
     * 构建Switch设备列表
     */
    public List<SwitchAndFlipItem> buildSwitchableDeviceList() {
        // Lists only devices that can switch. Here the caller's name is the title and the device
        // label the subtitle, the reverse of the flip list, and the item is built with false in
        // place of true.
        List<SwitchAndFlipItem> items = new ArrayList<>();
        List<CallDeviceVo> callDeviceVos = getSwitchableDevices();

        if (CollectionUtils.isNotEmpty(callDeviceVos)) {
            for (CallDeviceVo device : callDeviceVos) {
                if (device.getCallVo() != null) {
                    String deviceType = device.getDevice_type();
                    CallVo callVo = device.getCallVo();
                    String typeName = "";
                    String callName = TextUtils.isEmpty(callVo.getCalling_name()) ? callVo.getCalling_number() : callVo.getCalling_name();
                    Context context = App.getInstance().getAppContext();
                    String loginAppName = context.getString(R.string.app_name);
                    boolean isPromotion = device.getLinkus_cti() == 1 || device.getWeb_cti() == 1;
                    switch (device.getDevice_type()) {
                        case "linkusweb":
                            typeName = context.getString(R.string.presence_web_client, loginAppName);
                            break;
                        case "linkusdesktop":
                            typeName = context.getString(R.string.presence_pc_client, loginAppName);
                            break;
                        case "fxs":
                            typeName = context.getString(R.string.cti_analogphone);
                            break;
                        case "sip":
                            typeName = device.getDevice_name();
                            break;
                        default:
                            break;
                    }
                    items.add(new SwitchAndFlipItem(deviceType, callName, typeName, false, isPromotion, device));
                }
            }
            if (CollectionUtils.isNotEmpty(items)) {
                // Sorted by bridge timestamp, so the call bridged earliest comes first.
                Collections.sort(items, (item1, item2) -> compareBridgeTime(item1, item2));
            }
        }


        return items;
    }

    /**
     * 构建来电名称
     *
     * @param displayName  可读名称
     * @param number       号码
     * @param needRealTime 是实时
     * @return DisplayItem
     */
    public DisplayItem buildCallerInfo(String displayName, String number, boolean needRealTime) {
        // The display name is trimmed first, so a null displayName fails here. For "Conference"
        // the name is looked up from the display name; otherwise a contact title equal to the bare
        // number falls back to the display name.
        displayName = displayName.trim();
        String callName;

        DisplayItem item = new DisplayItem();
        if ("Conference".equals(number)) {
            callName = AppManager.getDisplayNameRealtime(displayName, true);
        } else {
            item = AppManager.buildCallerInfo(number, true);
            callName = item.getTitle();
            if (callName.equals(number)) {
                callName = displayName;
            }
        }
        Logger.debug("getCallName fromName:%s, fromNumber:%s, callName:%s", displayName, number, callName);
        // Unsupported servers use the looked-up name. Supported servers merge the recorded name
        // and the looked-up name through formatCallName.
        if (!LoginManager.getInstance().isSupportedServer()) {
            item.setTitle(callName);
        } else {
            String name = formatCallName(displayName, callName, needRealTime);
            item.setTitle(name);
        }
        return item;
    }

    /**
     * 融合记录中的名称与通讯录中的名称
     *
     * @param callName   记录中的名称
     * @param inputValue 名称
     * @return 展示名称
     */
    public String formatCallName(String callName, String inputValue, boolean needRealTime) {
        // Example: "Sales" with "Alice" gives "Sales:Alice", while "Alice Smith" with "Alice"
        // keeps "Alice Smith" because it starts with the input. An empty callName gives
        // inputValue, and needRealTime always returns inputValue.
        StringBuilder nameBuilder = new StringBuilder();

        if (needRealTime || Objects.equals(callName, inputValue)) {
            return inputValue;
        }

        if (callName.startsWith(inputValue) || callName.endsWith(inputValue)) {
            return callName;
        }
        if (TextUtils.isEmpty(callName)) {
            return inputValue;
        } else {
            nameBuilder.append(callName).append(":").append(inputValue);
        }
        return nameBuilder.toString();
    }

    public boolean isMaxCallsReached() {
        // True only when the count equals maxConcurrentCalls exactly, e.g. 4 listed calls out of
        // 4.
        return getCallCount() == maxConcurrentCalls;
    }

    public int getCallCount() {
        return CollectionUtils.isNotEmpty(callList) ? callList.size() : 0;
    }

    public void showAudioRouteDialog(Context context) {
        String bluetoothStr = context.getString(R.string.call_bluetooth);

        String[] receiverNames = new String[]{context.getString(R.string.call_earpiece), context.getString(R.string.call_audio_speaker)};
        String[] headsetNames = new String[]{context.getString(R.string.call_handset), context.getString(R.string.call_audio_speaker)};
        List<String> receiverList = new ArrayList<>(Arrays.asList(receiverNames));
        receiverList.add(bluetoothStr);
        List<String> headsetList = new ArrayList<>(Arrays.asList(headsetNames));
        headsetList.add(bluetoothStr);

        // 选项对应的音频路由
        int[] DIALOG_RESOURCE_EARPIECE_IDS = new int[]{0, 1, 2};
        // Each option position maps to a route code. Without a headset the options earpiece,
        // speaker and Bluetooth give 0, 1 and 2; with a headset the first option, headset, gives 3
        // instead of 0.
        int[] DIALOG_RESOURCE_HEADSET_IDS = new int[]{3, 1, 2};

        int[] DIALOG_RESOURCE_ICONS_RECEIVER = new int[]{R.drawable.icon_earpiece_small, R.drawable.icon_speaker_small, R.drawable.icon_bluetooth_small};
        int[] DIALOG_RESOURCE_ICONS_HEADSET = new int[]{R.drawable.icon_headset_small, R.drawable.icon_speaker_small, R.drawable.icon_bluetooth_small};
        // The wired or USB headset check decides which labels, icons and route codes the popup
        // shows.
        boolean headsetPlugged = MediaUtil.getInstance().hasWiredOrUsbHeadset(context);
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(context).isDestroyOnDismiss(true);

        AudioPopupView basePopupView;
        if (headsetPlugged) {
            basePopupView = new AudioPopupView(context, headsetList, DIALOG_RESOURCE_ICONS_HEADSET, DIALOG_RESOURCE_HEADSET_IDS, position -> onHeadsetRouteSelected(DIALOG_RESOURCE_HEADSET_IDS, context, position));
        } else {
            basePopupView = new AudioPopupView(context, receiverList, DIALOG_RESOURCE_ICONS_RECEIVER, DIALOG_RESOURCE_EARPIECE_IDS, position -> onEarpieceRouteSelected(DIALOG_RESOURCE_EARPIECE_IDS, context, position));
        }

        // The popup is kept so dismissAudioPopup can close it when the call finishes;
        // isDestroyOnDismiss frees it after dismissal.
        audioPopup = builder.asCustom(basePopupView).show();
    }

    private void onEarpieceRouteSelected(int[] routeIds, Context context, int audioMode) {
        // A choice from the picker counts as manual (isAuto false), so routeChanging is set and
        // restoreAudioRoute will leave the route alone.
        changeAudioRoute(routeIds[audioMode], context, false);
        audioPopup = null;
    }

    private void onHeadsetRouteSelected(int[] routeIds, Context context, int audioMode) {
        changeAudioRoute(routeIds[audioMode], context, false);
        audioPopup = null;
    }

    private void dismissAudioPopup() {
        // Reads the field into a local first, so a selection callback that nulls audioPopup
        // meanwhile does not make the check and the dismiss see different values.
        BasePopupView popup = audioPopup;
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * 切换音频路由
     *
     * @param isAuto 是否为自动切换，手动切换时记录下来
     */
    public void changeAudioRoute(int route, Context context, boolean isAuto) {
        // Returns when the route is already in use. Otherwise codes 0 and 3 go to wired or
        // earpiece, 1 to the speaker and any other code to Bluetooth. The route is stored under
        // the primary call's number when there is one, and an AudioRouteEvent follows.
        if (getAudioRoute() == route) {
            Logger.info("changeAudioRoute not modify");
            return;
        }
        if (!isAuto) {
            setRouteChanging(true);
        }
        setAudioRoute(route);
        if (route != 0 && route != 3) {
            if (route == 1) {
                MediaUtil.getInstance().routeToSpeaker(context);
            } else {
                MediaUtil.getInstance().routeToBluetooth(context);
            }
        } else {
            MediaUtil.getInstance().routeToWiredOrEarpiece(context);
        }
        String number = getPrimaryCallNumber();
        if (!TextUtils.isEmpty(number)) {
            MediaUtil.getInstance().setRoute(getAudioRoute(), number);
        }
        notifyCallStateChanged();
    }

    public boolean isAudioRouteUnavailable() {
        // True when a system call is active without CallKit, or when CallKit is active with a
        // system call and no app calls.
        boolean phoneCallWithoutCallKit = !isCallKitActive() && isInPhoneCall();
        return phoneCallWithoutCallKit || (isCallKitActive() && isInPhoneCall() && !hasCalls());
    }

    /**
     * 未手动切换路由时，尝试恢复默认音频路由
     */
    public void restoreAudioRoute(boolean requestFocus) {
        // Only when the user has not changed the route by hand. The default is Bluetooth 2, wired
        // 3, or 1 or 0 depending on requestFocus; when the cached route equals it, the cache is
        // reset and getAudioRoute derives a route that is passed to changeAudioRoute.
        if (!routeChanging) {
            int defaultRoute;
            if (MediaUtil.getInstance().isBluetoothHeadsetConnected()) {
                defaultRoute = 2;
            } else if (MediaUtil.getInstance().hasWiredOrUsbHeadset(App.getInstance().getAppContext())) {
                defaultRoute = 3;
            } else {
                defaultRoute = requestFocus ? 1 : 0;
            }
            if (audioRoute == defaultRoute) {
                setAudioRoute(-1);
                changeAudioRoute(getAudioRoute(), App.getInstance().getAppContext(), true);
            }
        }
    }

    //扬声器切换
    public void switchSpeakerRoute(AudioManager audioService, Context context, String number) {
        // Registers the remote-control receiver on every toggle. Leaving the speaker goes to 3
        // when a wired or USB headset is present, else 0; any other route goes to the speaker.
        RemoteControlHelper.getInstance().register(audioService, MediaUtil.getInstance().getRemoteControlComponent());
        if (getAudioRoute() == 1) {
            setAudioRoute(MediaUtil.getInstance().hasWiredOrUsbHeadset(context) ? 3 : 0);
            MediaUtil.getInstance().routeToWiredOrEarpiece(context);
        } else {
            setAudioRoute(1);
            MediaUtil.getInstance().routeToSpeaker(context);
        }
        MediaUtil.getInstance().setRoute(getAudioRoute(), number);
    }

    public void getCallDeviceList(JSONObject jsonObject) {
        // The list is cleared and rebuilt from "list", leaving out linkusmobile devices. A
        // call-state event is posted only when the list switches between empty and non-empty while
        // calls exist; a CallDeviceEvent always follows.
        boolean hasHistory = CollectionUtils.isNotEmpty(callDevices);
        callDevices.clear();
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        if (CollectionUtils.isNotEmpty(jsonArray)) {
            for (Object object : jsonArray) {
                CallDeviceVo deviceVo = VoParseUtils.parseCallDeviceVo(object.toString(), CallVo.class);
                if (!Objects.equals(deviceVo.getDevice_type(), "linkusmobile")) {
                    callDevices.add(deviceVo);
                }
            }
        }

        // 设备列表由空变为非空或反之时刷新通话界面
        if (hasHistory != CollectionUtils.isNotEmpty(callDevices) && getInstance().hasCalls()) {
            EventBus.getDefault().post(new CallStateChangedEvent(getInstance().getCallList().getFirst()));
        }

        EventBus.getDefault().post(new CallDeviceEvent());
    }

    public int makeCall(Context context, String calleeName, String number, String trunkName, String tag, int isVideo) {
        // Audio focus is requested and the microphone service is started if needed before the SDK
        // dial. The return value is the new call id from makeNewCall.
        Logger.info("makeCall   calleeName==" + calleeName + "  number==" + number + "  trunkName==" + trunkName + "  route==" + tag + "  isVideo==" + isVideo);
        boolean has = NetworkUtils.isNetworkConnected(context);
        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);
        if (getInstance().getMicroPhoneIntent() == null) {
            getInstance().startMicroPhoneService(context);
        }
        return AppSdk3.makeNewCall(number, tag, has ? 1 : 0, "", isVideo);
    }

    public int makeCallWithUniqueId(Context context, String calleeName, String number, String uniqueId, int isVideo) {
        // Differs from makeCall in passing the unique id and an empty route tag, and in not
        // starting the microphone service.
        Logger.info("makeCallSwitch   calleeName==" + calleeName + "  number==" + number + "  uniqueid==" + uniqueId);
        boolean has = NetworkUtils.isNetworkConnected(context);
        RemoteControlHelper.getInstance().requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);
        return AppSdk3.makeNewCall(number, "", has ? 1 : 0, uniqueId, isVideo);
    }

    public void makeTransferCall(Context context, String callName, String number, String trunkName, String tag, Object contact) {
        Logger.info("makeTransferCall   calleeName==" + callName + "  number==" + number + "  trunkName==" + trunkName + "  route==" + tag);
        // The transfer leg goes to the front of the list and is always a voice call (video 0). It
        // gets its SDK id after being listed; with no calls everything is finished instead.
        InCallModel newCall = new InCallModel(callName, number, trunkName);
        newCall.setObject(contact);
        newCall.setCallOut(true);
        newCall.setTransfer(true);
        if (CollectionUtils.isNotEmpty(callList)) {
            callList.addFirst(newCall);
            newCall.setCallId(AppSdk3.makeNewCall(number, tag, NetworkUtils.isNetworkConnected(context) ? 1 : 0, "", 0));
        } else {
            finishAllCalls(context);
        }
    }

    public int getRingDuration(int ringDuration) {
        // A value of 0 or more is returned as given. Otherwise supported servers use the presence
        // mode, and others use the ring timeout setting, where -1 gives 30; for example a setting
        // of 45 is returned as 45.
        if (ringDuration > -1) {
            return ringDuration;
        } else {
            if (LoginManager.getInstance().isSupportedServer()) {
                return PresenceManager.getInstance().getMode();
            } else {
                ringDuration = SettingManager.getInstance().getRingTimeout();
                return ringDuration == -1 ? 30 : ringDuration;
            }
        }
    }

    private void makeFlipCall(Activity context, String tag, String callUri, String number) {
        // The device's callUri is passed as the transfer call's trunk name, and the call fragment
        // is popped afterwards.
        Object contactInfo = AppManager.searchContact(number, true);
        String callName = AppManager.resolveDisplayName(number, contactInfo);
        makeTransferCall(context, callName, number, callUri, tag, contactInfo);
        popCallFragment(context);
    }

    public void answerBusy(int callId, Context context) {
        Logger.info("newAnswerBusy  callId==" + callId);

        // The linked id of the first call, which need not be callId, is recorded as state 2 before
        // removal.
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel inCallModel = callList.get(0);
            String linkedId = inCallModel.getLinkedId();

            if (!TextUtils.isEmpty(linkedId)) {
                LinkedIdCache.getInstance().updateState(linkedId, inCallModel.getStartTimestamp(), 2);
            }
        }

        removeCall(callId, getCallList());
        if (!hasCalls()) {
            MediaUtil.getInstance().stopPlay();
            finishAllCalls(context);
        }
        AppSdk3.answerBusy(callId);
    }

    public void answerBusyForException(int callId, Context context) {
        Logger.info("newAnswerBusyForException  callId==" + callId);
        // Same as answerBusy but records no linked-id state.
        removeCall(callId, getCallList());
        if (!hasCalls()) {
            MediaUtil.getInstance().stopPlay();
            finishAllCalls(context);
        }
        AppSdk3.answerBusy(callId);
    }

    /**
     * Flip 或取消 Flip 通话
     */
    public int flipCall(InCallModel call, boolean isFlip) {
        // A cancel clears the flip status before the request is made. The request goes out as SDK
        // operation 20 with JSON; the method returns 0 when errcode is 0, and a nonzero SDK result
        // code is returned as is.
        if (!isFlip) {
            getInstance().setSwitchFlipStatus(null);
        }

        JSONObject requestObj = new JSONObject();
        requestObj.put("ext_num", ExtensionManager.getInstance().getLoginExtension().getExtension());
        requestObj.put("device_uri", call.getDeviceUri());
        requestObj.put("call_id", call.getSipCallId());
        requestObj.put("type", isFlip ? "flip" : "cancel");

        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(20, JSON.toJSONString(requestObj));
        if (resultModel.getCode() == 0) {
            JSONObject resultStr = JSON.parseObject(resultModel.getObject().toString());
            Integer errcode = resultStr.getInteger("errcode");
            if (errcode != null && errcode == 0) {  // 成功
                return 0;
            }
        }

        return resultModel.getCode();
    }

    /**
     * 查询可 Switch&Flip 的设备
     */
    public void initCallFlipDevices() {
        // Only for servers with isPApiBelow12. The device list is refreshed only when operation 19
        // succeeds with a non-empty body and errcode 0.
        if (LoginManager.getInstance().isPApiBelow12()) {
            ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(19, "");
            if (resultModel.getCode() == 0) {
                String resultString = resultModel.getObject().toString();
                if (!TextUtils.isEmpty(resultString)) {
                    JSONObject jsonObject = JSON.parseObject(resultString);
                    Integer errorCode = jsonObject.getInteger("errcode");
                    if (errorCode != null && errorCode == 0) {
                        getCallDeviceList(jsonObject);
                    }
                }
            }
            Logger.info("initCallFlipDevices:" + resultModel.getObject());
        }
    }

    /**
     * 通话，是否可以多方呼叫成员
     */
    public boolean supportsMultiCall() {
        LoginResultModel result = LoginManager.getInstance().getLoginResultModel();
        // A missing login result gives false; otherwise a supportMultiCall value of 3 or more
        // allows adding members.
        return result != null && result.getSupportMultiCall() >= 3;
    }

    /**
     * 是否单通电话
     */
    public boolean isSingleCall() {
        // True only when exactly one call is listed.
        return CollectionUtils.isNotEmpty(getCallList()) && getCallList().size() == 1;
    }

    /**
     * 是否存在可 Switch 的设备
     */
    public boolean hasSwitchableDevices() {
        List<CallDeviceVo> callDeviceVos = getSwitchableDevices();
        return CollectionUtils.isNotEmpty(callDeviceVos);
    }

    /**
     * 是否存在设备
     */
    public boolean hasCallDevices() {
        return CollectionUtils.isNotEmpty(getCallDevices());
    }

    public <T> void deliver(T value, ResultCallback<T> callback) {
        // The value reaches the callback as its String.valueOf text, so a null value arrives as
        // "null".
        callback.onResult(String.valueOf(value));
    }

    //获取当前通话的类型
    public CallType getCurrentCallType() {
        CallType callType;
        // One call gives SingleCall or CallFlip when accepted, Calling when outgoing, and
        // otherwise SingleCall or Ring depending on the linked-id state 1. Several calls give a
        // multiparty type when the first call is multiparty; exactly two give CallTransfer or
        // waiting types; three or more give ThreeCall.
        if (CollectionUtils.isNotEmpty(callList)) {
            InCallModel firstCall = callList.getFirst();
            Logger.info("获取当前通话类型 总的通话详情：" + callList + " 当前通话callId==" + firstCall.getCallId() + "  当前通话状态=" + firstCall.getCallState() + " (通话状态：0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断 )");
            //当前通话
            if (callList.size() == 1) {
                if (firstCall.isAccept()) {
                    callType = getInstance().getSwitchFlipStatus() == null ? CallType.SingleCall : CallType.CallFlip;
                } else if (firstCall.isCallOut()) {
                    callType = CallType.Calling;
                } else {
                    //判断是否匹配LinkedId  同步状态是通话中状态
                    LinkedIdModel linkedIdModel = LinkedIdCache.getInstance().findByLinkedId(firstCall.getLinkedId());
                    if (linkedIdModel != null && linkedIdModel.getState() == 1) {
                        callType = CallType.SingleCall;
                    } else {
                        callType = CallType.Ring;
                    }
                }
            } else if (firstCall.isMultiparty()) {
                if (firstCall.isAccept() && firstCall.isRealAnswer()) {
                    callType = CallType.MultiPartyCall;
                } else {
                    callType = CallType.MultiPartyRing;
                }
            } else if (callList.size() == 2) {
                if (firstCall.isTransfer()) {
                    callType = CallType.CallTransfer;
                } else {
                    if (callList.getLast().isAccept()) {
                        callType = CallType.CallWaiting;
                    } else {
                        callType = CallType.CallWaitingRing;
                    }
                }
            } else {
                callType = CallType.ThreeCall;
            }
        } else {
            callType = CallType.Null;
        }
        Logger.info("获取当前通话类型===" + callType.name());
        return callType;
    }

    /**
     * 按 Bridge 时间排序
     */
    private static int compareBridgeTime(SwitchAndFlipItem o1, SwitchAndFlipItem o2) {
        // Orders by bridge timestamp difference cast to int. Example: 1000 and 1500 give -500, so
        // the earlier bridge sorts first.
        return (int) (o1.getDevice().getCallVo().getBridge_timestamp() - o2.getDevice().getCallVo().getBridge_timestamp());
    }

    /**
     * 按设备类型排序
     */
    private static int compareDevicePriority(SwitchAndFlipItem o1, SwitchAndFlipItem o2) {
        // linkusweb always sorts first, and linkusdesktop before anything but linkusweb. Two fxs
        // or sip devices sort by extension name (IP) as strings; every other pair returns 1.
        String type1 = o1.getDeviceType();
        String type2 = o2.getDeviceType();

        // 比较type名称
        if (type1.equals("linkusweb") ||
                (type1.equals("linkusdesktop") && !type2.equals("linkusweb"))) {
            return -1;
        }

        if ((type1.equals("fxs") || type1.equals("sip")) &&
                (type2.equals("fxs") || type2.equals("sip"))) {
            return o1.getExtName().compareTo(o2.getExtName());
        }

        return 1;
    }

}
