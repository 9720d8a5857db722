/*
 * Bridges the Java app and the native appSdk library. The static initializer loads the native
 * libraries before anything else runs. The static methods send app, device and path data into
 * native code, queue SIP registration on the SDK thread pool, and forward named events to a new
 * SdkEventImpl. A Handler on the main looper applies call-state and window updates that other code
 * posts to it as Message codes. Registration runs on a pool thread and handler work runs on the
 * main thread, so neither blocks the caller.
 */
package com.jaltalin.linkus.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.DeviceUtil;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.CallQualityModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.RegisterModel;
import com.jaltalin.linkus.model.ResultModel;

import app.threadpool.ThreadPoolManager;
import app.login.CallManager;
import app.login.FloatWindowManager;
import app.login.LoginManager;
import app.login.LogoutManager;
import app.support.AppEnvironment;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import call.CallSessionHelper;

import log.Logger;

import java.io.File;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;

import event.CallQualityEvent;

public class AppSdk {
    static {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("appSdk");
    }

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread whichever thread
     * sends the message; AppSdk2.newStartConference is one sender. Codes that no case matches fall
     * through to default and are ignored.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Context context;
            // Each case expects its own payload. 1001 and 1002 need a Context in msg.obj. 1004
            // needs a String in msg.obj and an int in arg1, and 1005 reads arg1. The other cases
            // ignore obj and the args. A wrong obj type throws ClassCastException on the main
            // thread.
            switch (msg.what) {
                // 1001 and 1002 both hand the context to RemoteControlHelper and refresh
                // CallSessionHelper; only 1001 then sets the remote control state to 1, after the
                // refresh.
                case 1001:
                    context = (Context) msg.obj;
                    RemoteControlHelper.getInstance().setContext(context);
                    CallSessionHelper.getInstance().refresh();
                    RemoteControlHelper.getInstance().setState(1);
                    break;
                case 1002:
                    context = (Context) msg.obj;
                    RemoteControlHelper.getInstance().setContext(context);
                    CallSessionHelper.getInstance().refresh();
                    break;
                case 1005:
                    // Quality is only queried while CallManager reports calls, so a 1005 that
                    // arrives after the last call has ended posts nothing.
                    if (CallManager.getInstance().hasCalls()) {
                        CallQualityModel model = null;
                        // msg.arg1 goes straight to the native quality report. A null or empty
                        // reply skips parsing, and a parse that yields null also falls back to the
                        // placeholder, so an event is posted whenever calls exist. Malformed JSON
                        // throws from fastjson before any event is posted.
                        String sCallQualityModelJson = AppSdk3.reportCallQuality(msg.arg1);
                        if (!TextUtils.isEmpty(sCallQualityModelJson)) {
                            model = JSON.parseObject(sCallQualityModelJson, CallQualityModel.class);
                        }
                        if (model == null) {
                            // Every field is set to "--", so subscribers still get an event with
                            // dash values when no quality data came back.
                            model = new CallQualityModel("--", "--", "--", "--", "--");
                        }
                        // Posted to the default EventBus from the main thread; each subscriber
                        // receives it on the thread mode it declares.
                        EventBus.getDefault().post(new CallQualityEvent(model));
                    }
                    break;
                case 1004:
                    String sipStatus = (String) msg.obj;
                    int logState = msg.arg1;
                    // The status string and state int are forwarded unchanged; LogoutManager
                    // decides what to do with them.
                    LogoutManager.getInstance().handleLogoutType(sipStatus, logState);
                    break;
                case 1006:
                    // 1006, 1008 and 1010 carry no payload. Each runs a single call on the main
                    // thread: IM logout, a float window refresh, or IM initialization in App.
                    NimUIKit.logout();
                    break;
                case 1008:
                    FloatWindowManager.getInstance().refreshFloatWindow();
                    break;
                case 1009:
                    // The notification is cancelled and the flag cleared only when the window is
                    // marked shown, so a repeated 1009 does nothing.
                    if (FloatWindowManager.getInstance().isFloatWindowShown()) {
                        NotificationUtils.cancel("FLOAT_WINDOW");
                        FloatWindowManager.getInstance().setFloatWindowShown(false);
                    }
                    break;
                case 1010:
                    App.getInstance().initIm();
                    break;
                default:
                    break;
            }
        }
    };

    // Probes the given LCS URL five times, four seconds apart.
    private static Void runLcsConnectTest(String finalLcsUrl) throws Exception {
        // Each round runs a network check after the URL check. Five 4000 ms sleeps hold the thread
        // for about 20 seconds plus the check time. Any exception, including an interrupted sleep,
        // ends the loop and goes to handleCrash. The finally block removes the first connect task
        // from ThreadPoolManager on every exit path, and the null return fits the Void result of a
        // Callable.
        try {
            Logger.info("===============LcsConnectTest=================");
            int count = 5;
            while (count > 0) {
                NetworkUtils.checkUrl(finalLcsUrl);
                NetworkUtils.checkNetwork();
                Thread.sleep(4000);
                count--;
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "LcsConnectTest");
        } finally {
            ThreadPoolManager.getInstance().removeFirstConnectTask();
        }
        return null;
    }

    private static void LcsConnectTest() {
    }

    /**
     * Resets the stored register time to 0, then chooses a path. With cached login info, the
     * native async cache login runs; without it, the same type goes to the native networkChanged
     * instead. The type value is passed through unchanged on either path.
     */
    public static void cacheLogin(int type) {
        LoginStateManager.setRegisterTime(0);
        if (App.getInstance().hasCacheLoginInfo()) {
            asyncLoginWithCacheInfo(type);
        } else {
            networkChanged(type);
        }
    }

    /**
     * Collects device and app identity and passes it to the native overload of initAppInfo.
     * getAndroidId must return non-null, or getBytes throws NullPointerException.
     */
    public static void initAppInfo(Context context, boolean isGooglePlay) {
        String androidId = AppEnvironment.getAndroidId(context);
        String version = AppUtils.getVersionName(context);
        String deviceName = DeviceUtil.getDeviceName();
        int supportIce = LoginManager.getInstance().getIceSupport();
        // Spaces are removed before lower-casing, so a name such as "Foo Bar" becomes "foobar".
        // getBytes encodes it with the platform default charset, which is UTF-8 on Android.
        String appName = context.getString(R.string.app_name).replace(" ", "").toLowerCase();
        Logger.info("androidId=%s  supportIce=%d", androidId, supportIce);
        // The arguments match the native signature by position. The first slot gets an empty
        // string, and the Android ID and app name go as byte arrays in the fourth and seventh
        // slots. The device name takes the fifth slot, the ICE support value the sixth, and the
        // store flag the last, as 1 or 0.
        initAppInfo("", version, "android", androidId.getBytes(), deviceName, supportIce, appName.getBytes(), isGooglePlay ? 1 : 0);
    }

    /**
     * Creates the app directory if needed, then registers its path with native code. A null
     * directory from AppEnvironment skips both steps, so native code receives no project path in
     * that case. Otherwise the path is passed on whether it already existed or mkdirs was just
     * called.
     */
    public static void initProjectPath() {
        String projectPath = AppEnvironment.getAppDir();
        if (projectPath != null) {
            File file = new File(projectPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            setProjectPath(projectPath);
        }
    }

    /**
     * Registers only when LoginStateManager says the current login type needs SIP, and then always
     * with state 1; other states go through the int overload directly.
     */
    public static void registerSipHandler() {
        if (LoginStateManager.needRegisterSip(LoginManager.getInstance().getLoginType())) {
            registerSipHandler(1);
        }
    }

    /**
     * Wraps registration in a FutureTask and queues it on the SDK pool, so this method returns at
     * once. The task reads the login result when it runs, not when it is queued, so a login change
     * between submit and run is picked up.
     */
    public static void registerSipHandler(int state) {
        FutureTask<Void> sipFutureTask = new FutureTask<>(() -> {
            try {
                // Stays -1 whenever registration is skipped, so the final log shows -1 for a null
                // login result, an empty IP or user name, or an unexpired register interval.
                int ret = -1;
                LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                if (null != loginResultModel) {
                    // RegisterModel supplies the transport, strp, address, port, password,
                    // register name and real IP from the login result; the user name comes from
                    // the login result itself.
                    RegisterModel registerModel = new RegisterModel(loginResultModel);
                    int transport = registerModel.getTransport();
                    int strp = registerModel.getStrp();
                    String registerIp = registerModel.getIpAdderss();
                    int registerPort = registerModel.getPort();
                    String registerUserName = loginResultModel.getUserName();
                    Logger.info("registerSipHandler transport=%d, strp=%d, registerIp=%s, registerPort=%d, userName=%s", transport, strp, registerIp, registerPort, registerUserName);
                    // Registration is refused when the IP or user name is null or empty, or when
                    // LoginStateManager reports that the register interval has not expired; each
                    // case only writes a log line.
                    if (TextUtils.isEmpty(registerIp) || TextUtils.isEmpty(registerUserName) || !LoginStateManager.isRegisterIntervalExpired()) {
                        Logger.info("sip注册信息非法");
                    } else {
                        // The attempt time is stored before the native call, so it is recorded
                        // even if registration then fails or throws.
                        LoginStateManager.setRegisterIntervalTime(System.currentTimeMillis());
                        // The native result code lands in ret for the log line below; state is the
                        // value this overload was called with.
                        ret = AppSdk3.registerPjsuaSip(registerIp, registerPort, registerUserName, registerModel.getPassword(), registerModel.getRegisterName(), transport, strp, state, registerModel.getRealIpAddr());
                        LcsConnectTest();
                    }
                } else {
                    Logger.info("sip注册信息或者用户信息为空");
                }
                Logger.info("registerSipHandler   ret==%d", ret);
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "registerSipHandler");
            } finally {
                // Runs on every exit path, including skipped registrations and exceptions.
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(sipFutureTask);
    }

    /**
     * Each static method below builds a new SdkEventImpl and forwards its arguments unchanged, so
     * AppSdk keeps no handler state between one event and the next.
     */
    public static void doSdkEventCode(int code, int code1, Object object) {
        new SdkEventImpl().doSdkEventCode(code, code1, object);
    }

    public static void doLoginEmailChanged(Object object) {
        new SdkEventImpl().doLoginEmailChanged(object);
    }

    public static void doUserRelogin(Object object) {
        new SdkEventImpl().doUserRelogin(object);
    }

    public static void doLoginInfoIllegal(Object object) {
        new SdkEventImpl().doLoginInfoIllegal(object);
    }

    public static void doRecordingCallStatus(String json) {
        new SdkEventImpl().doRecordingCallStatus(json);
    }

    public static void doUserPasswordChanged(Object object) {
        new SdkEventImpl().doUserPasswordChanged(object);
    }

    public static void doCacheLoginUserNotFound(Object object) {
        new SdkEventImpl().doCacheLoginUserNotFound(object);
    }

    public static void doConnectInterrupted(Object object) {
        new SdkEventImpl().doConnectInterrupted(object);
    }

    public static void doModifyPassword(Object object) {
        new SdkEventImpl().doModifyPassword(object);
    }

    public static void doNoLoginPermission(Object object) {
        new SdkEventImpl().doNoLoginPermission(object);
    }

    public static void doSipPasswordChange(Object object, String peersip, String newPwd, String wsUrl, String wssUrl, String pbxip, String sipport, String stun, int transport, int strp) {
        new SdkEventImpl().doSipPasswordChange(object, peersip, newPwd, wsUrl, wssUrl, pbxip, sipport, stun, transport, strp);
    }

    public static void doLoginModeChanged(Object object) {
        new SdkEventImpl().doLoginModeChanged(object);
    }

    /**
     * Forwards to doWeakPwd, whose name differs from this entry point's.
     */
    public static void doWeakPassword(String peerip) {
        new SdkEventImpl().doWeakPwd(peerip);
    }

    public static void doExtRouteChanged(Object object) {
        new SdkEventImpl().doExtRouteChanged(object);
    }

    public static void doReconnectSuccess(Object object, String sip) {
        new SdkEventImpl().doReconnectSuccess(object, sip);
    }

    public static void doLcsServerExpired(Object object) {
        new SdkEventImpl().doLcsServerExpired(object);
    }

    public static void doLcsServerDisabled(Object object) {
        new SdkEventImpl().doLcsServerDisabled(object);
    }

    public static void doLcsReqNotStdTime(Object object) {
        new SdkEventImpl().doLcsReqNotStdTime(object);
    }

    public static void doFeatureChanged(String object) {
        new SdkEventImpl().doFeatureChanged(object);
    }

    public static void doContactsChange(Object object) {
        new SdkEventImpl().doContactsChange(object);
    }

    public static void doMisscallStatus(Object object, String callid, String num, String peerNum, long sec, String status) {
        new SdkEventImpl().doMisscallStatus(object, callid, num, peerNum, sec, status);
    }

    public static void doCdr() {
        new SdkEventImpl().doCdr();
    }

    public static void doIncomingCallRegisterSip(Object object) {
        new SdkEventImpl().doIncomingCallRegisterSip(object);
    }

    public static void doImStatusChanged(Object object, String userStatus) {
        new SdkEventImpl().doImStatusChanged(object, userStatus);
    }

    public static void doExtStatusChanged(Object object, String status) {
        new SdkEventImpl().doExtStatusChanged(object, status);
    }

    public static void doExtensionLock(Object object) {
        new SdkEventImpl().doExtensionLock(object);
    }

    public static void doExtContactChanged(Object object) {
        new SdkEventImpl().doExtContactChanged(object);
    }

    public static void doExtContactDataInfo(Object object, String json, int cups, int isBusy, int newExtCount) {
        new SdkEventImpl().doExtContactDataInfo(object, json, cups, isBusy, newExtCount);
    }

    public static void doVoiceMailStatus(Object object, String mailboxId, String status, String v1, int status1, String status2, String status3) {
        new SdkEventImpl().doVoiceMailStatus(object, mailboxId, status, v1, status1, status2, status3);
    }

    public static void doRecordStart(Object object) {
        new SdkEventImpl().doRecordStart(object);
    }

    public static void doRecordStop(Object object) {
        new SdkEventImpl().doRecordStop(object);
    }

    /**
     * Forwards to doPcLogin, whose name differs from this entry point's.
     */
    public static void doPcLoginNotify(Object object, String ip) {
        new SdkEventImpl().doPcLogin(object, ip);
    }

    /**
     * Passes all 32 presence and forwarding strings through in declaration order. The handler's
     * parameters must keep this exact order, because every one is a String and a swapped pair
     * would still compile.
     */
    public static void doPresenceChange(final Object args,
                                        final String peer_number, final String presence_status, final String presence_dnd,
                                        final String presence_notes, final String fwd_unconditional_status, final String fwd_unconditional_number,
                                        final String fwd_busy_status, final String fwd_busy_number, final String fwd_ring_no_answer_status,
                                        final String fwd_ring_no_answer_number, final String fwd_not_registered_status, final String fwd_not_registered_number,
                                        final String fwd_call_otp_number, final String fwd_not_available_status, final String fwd_not_available_number,
                                        final String fwd_unconditional_status_otp, final String fwd_unconditional_number_otp, final String fwd_busy_status_otp,
                                        final String fwd_busy_number_otp, final String fwd_ring_no_answer_status_otp, final String fwd_ring_no_answer_number_otp,
                                        final String fwd_not_registered_status_otp, final String fwd_not_registered_number_otp, final String fwd_call_otp_number_otp,
                                        final String fwd_not_available_status_otp, final String fwd_not_available_number_otp, final String fwd_setting_enable_call_otp,
                                        final String back_to_extension_status, final String back_to_extension_destination, final String ext_share_status,
                                        final String ext_share_number, final String ext_share_info) {
        new SdkEventImpl().doPresenceChange(args, peer_number, presence_status, presence_dnd, presence_notes, fwd_unconditional_status, fwd_unconditional_number,
                fwd_busy_status, fwd_busy_number, fwd_ring_no_answer_status, fwd_ring_no_answer_number, fwd_not_registered_status, fwd_not_registered_number,
                fwd_call_otp_number, fwd_not_available_status, fwd_not_available_number, fwd_unconditional_status_otp, fwd_unconditional_number_otp,
                fwd_busy_status_otp, fwd_busy_number_otp, fwd_ring_no_answer_status_otp, fwd_ring_no_answer_number_otp, fwd_not_registered_status_otp, fwd_not_registered_number_otp,
                fwd_call_otp_number_otp, fwd_not_available_status_otp, fwd_not_available_number_otp, fwd_setting_enable_call_otp,
                back_to_extension_status, back_to_extension_destination, ext_share_status,
                ext_share_number, ext_share_info);
    }

    public static void doPPresenceInfoChange(Object object) {
        new SdkEventImpl().doPPresenceInfoChange(object);
    }

    public static void doPVoiceMailStatus(Object object) {
        new SdkEventImpl().doPVoiceMailStatus(object);
    }

    public static void doPFeatureChanged(String object) {
        new SdkEventImpl().doPFeatureChanged(object);
    }

    public static void doPbxconfChange(Object object, int cups) {
        new SdkEventImpl().doPbxconfChange(object, cups);
    }

    public static void doPCdr(String object) {
        new SdkEventImpl().doPCdr(object);
    }

    public static void doPExtDelete(String path) {
        new SdkEventImpl().doPExtDelete(path);
    }

    public static void doPExtContactsChange(String json) {
        new SdkEventImpl().doPExtContactsChange(json);
    }

    /**
     * Unpacks a JSON payload into the three values that doPresenceIdChange takes, then forwards
     * them. Null or empty JSON does nothing, a missing key gives null through fastjson's
     * getString, and malformed JSON throws from parseObject.
     */
    public static void doPPresenceChange(Object object, String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JSON.parseObject(json);
            String ext_num = jsonObject.getString("ext_num");
            String presence_status = jsonObject.getString("presence_status");
            String presence_information = jsonObject.getString("presence_information");
            new SdkEventImpl().doPresenceIdChange(object, ext_num, presence_status, presence_information);
        }
    }

    public static void doPresenceIdChange(Object object, String ext_num, String presence_status, String presence_information) {
        new SdkEventImpl().doPresenceIdChange(object, ext_num, presence_status, presence_information);
    }

    public static void doSupportFirebase() {
        new SdkEventImpl().doSupportFirebase();
    }

    /**
     * Native methods bind by JNI name, which is built from this class's fully qualified name.
     * Renaming the class, its package or a native method breaks the binding, and calls then throw
     * UnsatisfiedLinkError. Most app code reaches this method through the Context overload above.
     */
    public static native int initAppInfo(String androidId, String version, String systemCode, byte[] phoneInfo, String appCode, int callMode, byte[] debugInfo, int isGooglePlayer);

    public static native int startEventListener(Object object);

    public static native int setPushInfo(String realPushmess, String pushTag, String voipToken, String cusName, int pushGroup);

    public static native int passwordIsNull();

    public static native int operaVoiceMailBlock(String path, String name);

    public static native void setBackground(boolean is);

    public static native void sndSetAudioDevBlock();

    public static native int setKeepAlive(String time);

    public static native int agreePolicy(String isAgree, String sendLog, int telephonyOperator);

    public static native String decrypt(byte[] secret);

    public static native int setCallWaiting(String time);

    public static native int selectPresence(String num, String presence);

    public static native int logoutByResult(int cups, int cusid);

    public static native String getKey();

    /**
     * Called by initProjectPath once the directory has been created or found.
     */
    public static native void setProjectPath(String projectPath);

    public static native AccountModel parseUrl(String url);

    public static native int letPcLogout();

    public static native ResultModel verityResetCode(String path, int recoveryCode, String url, int resultCode, String type, String pwd, String eb, String ev);

    public static native ResultModel getGdprConfirmTime();

    public static native ResultModel commonJniOperateBlock(int cupid, String cntd);

    public static native ResultModel forgetPassword(String url, int urlType, String phone, int resultCode, String type, String pwd, String e1, String ev);

    public static native int configLanguage(String language, String countryCode);

    public static native ResultModel goApiJniOperateBlock(String url, String param);

    public static native String loginByUserInputBlock(String userName, String pwd, String type, int codeOrType, String language, int reSentTfa, String holder, int resultCode, String backTime, String accountFromPin, String userNameFromPin, String token, int sipApp);

    public static native int getPrivatePolicyBlock(String token, String pushTag);

    public static native ResultModel disagreeGdpr();

    public static native String getLCSUrl();

    public static native ResultModel reSentTfaCodeBlock(String deviceBrand, int event_type, String tfaType, int resultCode, String info, String key, String operationToken, String lang);

    public static native ResultModel callReport(String from_number);

    public static native String loginByUrlBlock(String url, String lang, String encrypData, int resultCode, String interRelNum, int maxMediaPort, String pId, int cid, String username);

    public static native String getUserPhotoUrl(String ssoProtocol, String sourcePort);

    /**
     * cacheLogin calls this as the fallback when App reports no cached login info.
     */
    public static native void networkChanged(int i);

    /**
     * cacheLogin calls this only when App reports cached login info.
     */
    public static native void asyncLoginWithCacheInfo(int type);

    public static native int setPresenceBlock(String local_id, String os_version, String app_version, String os_type, String brand_name, String device_type, String support_jmessage, String push_token, String source_ip, String companyId, String userId, String voip_push_token, String tcp_port, String websocket_port, String jni_version, String extension_number, String language_code, String language_long_code, String extension_name, String call_wait_type, String presence_status, String presence_dnd, String presence_notes, String unconditional_forward, String busy_forward, String ring_no_answer_forward, String not_registered_forward, String not_available_forward, String visitable_companies, String visitable_users, String feedback_info, String pvt_key);

    public static native void clearCdr();

    public static native int resetPasswordBlock(String path, int recoveryCode, String url, int holder, String type, String pwd, String eb, String ev, String phone);

    public static native int syncPSeriesCdrBlock(int i);

    public static native boolean getSleep();

    public static native ResultModel getPresenceOtherDataBlock();

    public static native int modifyPasswordBlock(String path, String name);

    public static native boolean isSupportBreakPointBlock();

    public static native ResultModel getContactsSyncByJson(int errCode, int boolCompanyContacts, long companyContactsTime, int localContacts, int pSeriesContacts, long syncTimestamp);

    public static native String getCdr(int cdrId);

    public static native int getMissCallCdrCount(String sipName);

    public static native int setRingTimeOut(String time);

    public static native ResultModel addPhoneContactsToPSeries(String pSeriesContact);

    public static native ResultModel updatePSeriesContacts(String id);

    public static native int syncCdrBlock();

    public static native int readAllCdr();

    public static native String getExtContactInfoBlock();

    public static native int deleteAllCdr();

    public static native int deleteCdr(String cdrId);

    public static native String insertCdr(String node, String jni, String version, String androidId, String ssoProtocol, String connectSip, String ext, String no, String app);

    public static native String getMsgFileUrl(String ssoProtocol);

    public static native String firstGetAllExtStatusBlock();

    public static native boolean setSleep(boolean is);

    public static native int updateCdrStatusByLinkedId(String username, String pbxId, String linkedCallId);

    public static native String getAllDetailInfoBlock(int type);

    public static native int setExtContactInfoBlock(String node, String jni, String version, String androidId, String ssoProtocol);

    public static native String getRingTimeOutBlock();

    public static native int setTemporaryPresence(String number);

    public static native ResultModel getVoiceMailUnReadCountBlock(int userId);

    public static native ResultModel delPSeriesContacts(String path);

    public static native ResultModel getPSeriesContactsById(String path);

    public static native String getUpdateApkUrl();

    public static native String getImInfoBlock();

    public static native String getPSeriesPersonalMenuOption(String node);

    public static native ResultModel operateContacts(String contactsType, String tmpInfo, String hxProtocol, String sipProtocol, String wssProtocol, String peerProtocol, String ipProtocol, String pbxCount, String usernameProtocol, String pSub, String hostNumProtocol, String hostNameProtocol, String pProtocol, String sub, String portProtocol, String name, String Mobile, String workNum, String company, String department, String note);

    public static native String getPSeriesVisibleExtGroup();

    public static native ResultModel getPSeriesCompanyContacts(int book_type, int limit, long lastSyncTimestamp);

    public static native ResultModel addPSeriesContactsToOthers(String pSeriesContacts);

    public static native int updateCdrStatus(String number, String protocol, String s, String localId, String info);

    public static native String getRecordingUrlBlock(String url, String userId, int cupId, int validTime, int storType);

    public static native int pSeriesRecordingDelete(int recording_id);

    public static native String getPSeriesPhotoUrl(String sipUserName, String password);

    public static native String getPSeriesPresenceBlock(int type);

    public static native String getAllExtDetailBlockByJson(int type);

    public static native ResultModel getVoiceMessageByPageBlock(int userId, String path);

    public static native String loginBySsoBlock(String userInfoNumber, String sdf, int uid, String sub);

    public static native ResultModel searchPSeriesCompanyContacts(String keyword);

    public static native ResultModel dialPadMatchPSeriesContacts(String key);

    public static native ResultModel updatePSeriesPersonalInfo(String path);

    public static native String getPSeriesGdprUrl();

    public static native ResultModel searchPSeriesRecording(int callType, String callId);

    public static native ResultModel getPSeriesCallRecordStatus();

    public static native String syncLoginWithCacheInfoBlock(String connectSip, String plugin_version, int brand, String extension_number, int codecs, String userAgent, int returnSubCode, String sipPwd);

    public static native String switchAccountBlock(String userName, String pwd, String type, int codeOrType, String language, int reSentTfa, String holder, int resultCode, String backTime, String accountFromPin, String token);

    public static native ResultModel getPSeriesPersonalContacts(int book_type, int limit, long lastSyncTimestamp);

    public static native int updateCdrCallee(String cdrId, String callee);

    public static native ResultModel getVoiceMessageByDateTimeBlock(String img, String token);

    public static native String getBugReportKey();

    public static native ResultModel exactMatchPSeriesContacts(String key);

    public static native String getPresenceBlock(String user, int dndOnly);

    public static native ResultModel getOneKeyRecordingBlock(int type, String source, String remarks, String node);

    public static native ResultModel addPSeriesContacts(String tmpInfo);

    public static native String encrypt(String cntd);

    public static native ResultModel getRoutesBlock(int extId);

    public static native ResultModel getExtensionStatusBlock();

    public static native ResultModel getExtensionDetailBlock(int extId);

    public static native int setUserPhotoBlock(String path);
}
