/*
 * Boots the application process: in every process it sets up preferences, app directories, logging
 * and tracking, then does full start-up only in the primary process and only Firebase set-up in
 * the core process. In the primary process most SDK, crash, receiver, version and IM steps run
 * only once PrivacyDialog.isCancelable() is false, while the database, event bus, login mode,
 * lock-screen and time-zone receivers and keep-alive always run. A static instance, assigned in
 * onCreate, exposes shared flags (ready, imReady, foreground, callActive, offline and others) that
 * other code reads and writes through plain getters and setters. Telephony call-state changes go
 * through handleCallState, which drives an optional LifecycleCallback set by setCallStateListener.
 * IM starts either by a delayed SDK init whose completion callback loads IM data and logs in, or
 * by a direct login once multi-instance IM is already enabled.
 */
package com.jaltalin.linkus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import app.event.index.AppLifecycleCallbacks;
import app.event.index.EventSubscriberIndex;

import app.blur.BrandConfig;
import app.blur.MediaUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.tencent.bugly.crashreport.CrashReport;
import com.wanjian.cockroach.Cockroach;
import com.wanjian.cockroach.ExceptionHandler;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.crash.NativeBreakpad;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.ImPushTokenHandlerImpl;
import com.jaltalin.linkus.im.NimPushContentProvider;
import com.jaltalin.linkus.im.NimSDKOptionConfig;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.UIKitOptions;
import com.jaltalin.linkus.im.business.contact.core.query.PinYin;
import com.jaltalin.linkus.im.business.session.helper.TeamNotificationHelper;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.LifecycleCallback;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.TrackingUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.MediaButtonReceiver;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.utils.receiver.LanguageChangeReceiver;
import com.jaltalin.linkus.utils.receiver.LockScreenReceiver;
import com.jaltalin.linkus.utils.receiver.NetWorkReceiver;
import com.jaltalin.linkus.utils.receiver.TimeZoneReceiver;
import com.jaltalin.linkus.utils.service.ForegroundService;

import component.AppComponent;

import app.db.AppDatabase;

import event.AppVersionChangedEvent;
import event.ConnectionChangeEvent;
import event.ContactChangedEvent;
import event.ImInitEvent;

import app.hook.ActivityThreadHooker;

import app.http.HttpClient;
import httpclient.HttpClientHolder;

import log.Logger;

import app.login.AccountManager;
import app.login.CommonVersionManager;
import app.login.LoginManager;
import app.login.MobileContactCache;
import app.login.PrivacyDialog;

import netconfig.NetworkConfigProvider;

import app.net.HttpConfigBuilder;
import net.NetworkClient;

import org.greenrobot.eventbus.EventBus;

import app.push.PushCallback;
import app.push.PushDispatcher;
import app.push.PushMessage;
import app.push.PushMessageHandler;

import startup.ComponentInitializer;

import app.support.AppEnvironment;
import app.support.AppManager;

import app.threadpool.ThreadPoolManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.jessyan.autosize.AutoSize;
import me.weishu.reflection.Reflection;

public class App extends Application {

    /**
     * Assigned in onCreate of the primary process only; until then getInstance constructs a plain
     * App instead, which the framework never attached.
     */
    @SuppressLint("StaticFieldLeak")
    private static App instance;
    /**
     * Set only in the primary-process branch of onCreate, so it stays null in other processes and
     * in any App built by the getInstance fallback.
     */
    private Context appContext;
    /**
     * Held softly so the Activity can be reclaimed under memory pressure, in which case
     * getCurrentActivity returns null.
     */
    private SoftReference<Activity> activityRef;   //当前应用的Activity

    private boolean ready = false;
    private boolean imReady = false;
    private boolean pushEnabled = false;
    private boolean offline = false;
    private boolean callKitEnabled = false;

    private boolean screenAware = true;
    private boolean notifyEnabled = true;
    /**
     * Only loginReady and foreground are atomic; the other flags are plain fields with no
     * cross-thread visibility guarantee.
     */
    private final AtomicBoolean loginReady = new AtomicBoolean(false);
    private boolean callActive = false;            //系统通话状态
    private boolean imMultiEnabled = false;        //是否启用Im多实例账号
    /**
     * Counts RINGING and OFFHOOK transitions since the last IDLE, and only while callStateListener
     * is set; at IDLE it picks onStop for 1 and onPause for 2.
     */
    private int callCount = 0;
    private final AtomicBoolean foreground = new AtomicBoolean(true);    //是否在前台

    /**
     * Acts as a 0/1 guard so the telephony listener is registered at most once and unregistered
     * only after a registration.
     */
    private int phoneRegisterCount = 0;
    /**
     * Only stored here and exposed through isPendingInit and setPendingInit.
     */
    private boolean pendingInit = false;

    @Nullable
    private LifecycleCallback callStateListener;
    /**
     * Created only on API 31 and above, where registerTelephonyCallback replaces listen; null on
     * older releases.
     */
    @Nullable
    private final CallStateTelephonyCallback callStateCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new CallStateTelephonyCallback() {
        @Override
        public void onCallStateChanged(int state) {
            handleCallState(state);
        }
    }
            : null;

    /**
     * Built only below API 31: below API 29 with the default constructor, and on API 29–30 with
     * the SDK pool as executor; both forward to handleCallState, and the field is null from API
     * 31.
     */
    @SuppressLint("deprecation")
    private final PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            handleCallState(state);
        }
    }
            : Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            ? new PhoneStateListener(ThreadPoolManager.getInstance().getSdkPool()) {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            handleCallState(state);
        }
    }
            : null;

    /**
     * 手机联系人发生变化
     */
    private final ContentObserver mobileContactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Dropping the cache before posting means subscribers that reload on
            // ContactChangedEvent read fresh contacts rather than the stale cached list.
            Logger.info("手机联系人信息变更 MobileContact onChange selfChange=%b", selfChange);
            MobileContactCache.getInstance().clearCache();
            EventBus.getDefault().post(new ContactChangedEvent());
        }
    };

    private void initLoginMode() {
        // Runs only while the "login_mode" key is absent and a saved account exists, so once a
        // mode is written it is never reclassified; with no saved account the check repeats on the
        // next start.
        if (!PreferenceUtils.hasKey("login_mode")) {
            AccountModel lastAccount = AccountManager.getInstance().getSavedAccount();
            if (lastAccount != null) {
                String localIP = lastAccount.getLocalIP();
                String publicIP = lastAccount.getPublicIP();
                String publicPort = lastAccount.getPublicPort();
                int defaultPort = BrandConfig.getDefaultPort();
                // Classifies as "lcs" only when there is no local IP, the public IP is a valid
                // domain and the public port equals the brand default port as a string; any other
                // mix, such as a numeric IP or another port, becomes "custom".
                if (TextUtils.isEmpty(localIP) && RegexUtils.isValidDomain(publicIP) && String.valueOf(defaultPort).equals(publicPort)) {
                    PreferenceUtils.putString("login_mode", "lcs");
                    String newPbxidentify = publicIP;
                    Logger.info("initLoginMode newPbxidentify=%s", newPbxidentify);
                    // The domain taken from the public IP becomes the stored identity for the
                    // "lcs" mode.
                    PreferenceUtils.putString("pxb_identify", newPbxidentify);
                } else {
                    PreferenceUtils.putString("login_mode", "custom");
                }
            }
        }
    }

    private void initNetworkConfig() {
        // Both timeouts are 30 000 ms (30 s) and failed requests are retried twice.
        NetworkClient.init(HttpConfigBuilder.create(this)
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .setRetryCount(2)
                .build());
    }

    private void restorePushToken() {
        // ActivityMgr is initialized only for the standard edition, before any push info is
        // replayed.
        if (BrandConfig.isStandardEdition()) {
            ActivityMgr.INST.init(this);
        }
        String pushToken = PreferenceUtils.getString(this, "sp_push_token", "");
        String pushMode = PreferenceUtils.getString(this, "sp_push_mode", "");
        // Both the token and the mode must be non-empty; a half-saved pair is ignored and nothing
        // is sent to the SDK.
        if (!TextUtils.isEmpty(pushToken) && !TextUtils.isEmpty(pushMode)) {
            Logger.info("pushMode==" + pushMode + " pushToken==" + pushToken);
            // 如果已经存Push 信息，在此更新到Core
            updatePushInfo(pushMode, pushToken, false);
        }
    }

    private void initNimUIKit() {
        // 初始化
        NimUIKit.init(this, createUIKitOptions());
        // 会话窗口的定制初始化。
        SessionHelper.init();
        //推送自定义消息
        NimUIKit.setCustomPushContentProvider(new NimPushContentProvider());
    }

    private void logAppStandbyBucket() {
        // The standby bucket API exists only from API 28, so older releases log nothing;
        // appContext must be set, which holds only in the primary process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int info = ((UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE)).getAppStandbyBucket();
            Logger.info("AppStandbyBucket=%d(EXEMPTED = 5; ACTIVE = 10; WORKING_SET = 20; FREQUENT = 30; RARE = 40; RESTRICTED = 45; NEVER = 50;)", info);
        }
    }

    private static void reportAnr(ANRError anr) {
        // Installed as the ANR listener in startAnrMonitor and reports the ANR through the common
        // crash handler with the tag "ANR".
        AppEnvironment.handleCrash(anr, "ANR");
    }

    private void onMainProcessInit(Boolean successInit) {
        // Null or false results are ignored, so a failed main-process init leaves multi-instance
        // IM disabled and no login is attempted.
        if (successInit != null && successInit) {
            // Enabling multi-instance first makes later initIm calls log in directly and makes
            // updatePushInfo toggle mix push.
            setImMultiEnabled(true);
            // Subscribers get ImInitEvent before the IM data and UI kit are set up by initImData
            // and before login starts.
            EventBus.getDefault().post(new ImInitEvent());
            initImData();
            ImCache.loginIm(0);
        }
    }

    /**
     * Used as the IM message filter registered at the end of initImData; returns true or false
     * from the attachment type, with every type not handled below giving false.
     */
    private static boolean isMessageNotifiable(IMMessage message) {
        if (message.getAttachment() instanceof UpdateTeamAttachment) {
            UpdateTeamAttachment updateTeamAttachment = (UpdateTeamAttachment) message.getAttachment();
            // The updated fields are round-tripped through JSON so the nested "Extension" string
            // can be parsed on its own.
            String jsonString = JSON.toJSONString(updateTeamAttachment.getUpdatedFields());
            Logger.debug("UpdateTeamAttachment 具体更新内容 ---- >" + jsonString);
            int isEditedName = 0;
            try {
                // Example: an Extension value of {"isEditedName":1} sets isEditedName to 1 and the
                // method returns false; a missing key or a parse failure leaves it 0 and returns
                // true.
                JSONObject extension = JSON.parseObject(JSON.parseObject(jsonString).getString("Extension"));
                Integer editedName = extension != null ? extension.getInteger("isEditedName") : null;
                if (editedName != null) {
                    isEditedName = editedName;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //isEditedName 为 1 时不通知
            return isEditedName != 1;
        }
        if (message.getAttachment() instanceof LeaveTeamAttachment) {
            String fromAccount = message.getFromAccount();
            String sessionId = message.getSessionId();
            String creator = NimUIKit.getTeamProvider().getTeamById(sessionId).getCreator();
            String loginAccount = ImCache.getAccount();
            // True only when the signed-in account is neither the team creator nor the member who
            // left.
            return !TextUtils.equals(creator, loginAccount) && !TextUtils.equals(fromAccount, loginAccount);
        }
        if (message.getAttachment() instanceof MemberChangeAttachment) {
            MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) message.getAttachment();
            NotificationType type = memberChangeAttachment.getType();
            if (NotificationType.KickMember == type) {
                // The kicked targets are joined into one account string, so the comparison below
                // matches the login account only when that string equals it exactly, as with a
                // single target.
                String accounts = TeamNotificationHelper.buildMemberListAccount(memberChangeAttachment.getTargets(), null);
                String sessionId = message.getSessionId();
                String creator = NimUIKit.getTeamProvider().getTeamById(sessionId).getCreator();
                String loginAccount = ImCache.getAccount();
                return !TextUtils.equals(creator, loginAccount) && !TextUtils.equals(accounts, loginAccount);
            }
        }
        // Attachments of other types, and member changes other than KickMember, fall through to
        // false.
        return false;
    }

    private static void handleUncaughtException(Thread th, Throwable throwable) {
        // Installed as the default handler for the main process in initExceptionHandling; writes
        // the crash log under the app "log" directory and then exits the app.
        String crashDir = AppEnvironment.getAppDir() + "/log";
        FileUtils2.writeCrashLog(App.getInstance().getAppContext(), throwable, crashDir);
        AppManager.exitApp();
    }

    private static void onDeleteTokenComplete(Task<Void> task) {
        // Only the outcome is logged; a failed token deletion is not retried.
        if (task.isSuccessful()) {
            Logger.info("FirebaseMessaging deleteToken success");

        } else {
            Logger.info("FirebaseMessaging deleteToken failed");
        }
    }

    private void registerCallStateListener() {
        // An earlier registration makes this a no-op, so repeated setCallStateListener calls do
        // not stack listeners.
        if (phoneRegisterCount > 0) {
            return;
        }
        Logger.info("registerCallStateListener  phoneRegisterCount=" + phoneRegisterCount);
        // The count rises even when the API 31 permission check below fails, so unregister repeats
        // the same permission check before removing the callback.
        phoneRegisterCount++;
        TelephonyManager phoneManager = (TelephonyManager) App.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                // On API 31 and above the callback needs READ_PHONE_STATE and is delivered on the
                // main executor; without the permission nothing is registered.
                phoneManager.registerTelephonyCallback(App.getInstance().getAppContext().getMainExecutor(), callStateCallback);
            }
        } else {
            // Below API 31 the listener chosen at construction is attached for call-state events
            // only.
            phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void registerLockScreenReceiver() {
        // Screen on, screen off and unlock events all go to one new LockScreenReceiver; every call
        // registers a further receiver instance.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        CompatUtils.registerReceiverCompat(this, new LockScreenReceiver(), screenFilter);
    }

    private void registerTimeZoneReceiver() {
        // Each call registers a new TimeZoneReceiver; onCreate calls this once, in the primary
        // process.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        CompatUtils.registerReceiverCompat(this, new TimeZoneReceiver(), filter);
    }

    //region IM
    private UIKitOptions createUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(App.this) + "/im";
        return options;
    }
    //endregion

    public static App getInstance() {
        // Returns the instance set in onCreate; when called first, or in a process where onCreate
        // did not set it, it stores and returns a newly constructed App whose appContext is null.
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Example: an answered incoming call goes RINGING (count 1, onStart), OFFHOOK (count 2,
     * onResume), IDLE (onPause); a missed call goes RINGING then IDLE (onStop); an outgoing call
     * goes OFFHOOK then IDLE (onStop).
     */
    private void handleCallState(int state) {
        Logger.info("PhoneStateListener onCallStateChanged state=%d", state);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 接电话
                if (callStateListener != null) {
                    callCount++;
                    callStateListener.onResume();
                }
                // callActive tracks the system call even when no listener is set, so isCallActive
                // works without registration as long as call-state events arrive.
                callActive = true;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 响铃
                if (callStateListener != null) {
                    callCount++;
                    callStateListener.onStart();
                }
                callActive = true;
                // Posted as a plain String event, so only subscribers taking String receive it.
                EventBus.getDefault().post("系统来电");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // 闲置
                if (callStateListener != null) {
                    // A count above 2 triggers neither callback but is still reset to 0.
                    if (callCount == 1) {
                        callStateListener.onStop();
                    } else if (callCount == 2) {
                        callStateListener.onPause();
                    }
                    callCount = 0;
                }
                callActive = false;
                break;
        }
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The device model is reported as "brand,model,release".
        strategy.setDeviceModel(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE);
        // The device ID and Firebase are set only after the privacy dialog can no longer be
        // cancelled.
        if (!PrivacyDialog.getInstance().isCancelable()) {
            strategy.setDeviceID(AppEnvironment.getUuid(this));
            FirebaseApp.initializeApp(this);
        }
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Each crash report is given the app's extra info plus the current thread count
                // and open file descriptor count.
                Map<String, String> map = AppUtils.getExtraInfo();
                map.put("ThreadCount", AppUtils.getThreadCount() + "");
                map.put("FDCounts", AppUtils.getFdCount() + "");
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // Any failure building the extra data is logged and null is returned, so the
                    // report goes out without the extra bytes.
                    return AppUtils.getExtraDataString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Logger.error(e, "onCrashHandleStart2GetExtraDatas");
                }
                return null;
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 初始化通知通道
     */
    private void initStartupUtils() {
        NotificationUtils.createNotificationChannels(this);
    }

    /**
     * 开启 CallKit 且有读取号码权限时初始化
     */
    private void initCallKit() {
        boolean callKit = PreferenceUtils.getBoolean(this, "Call_kit", false);
        // Below API 26 the READ_PHONE_NUMBERS permission does not exist, so only the "Call_kit"
        // preference decides.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasPermission = ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), Manifest.permission.READ_PHONE_NUMBERS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        if (callKit && hasPermission) {
            CallKitManager.init(this);
        }
    }

    private void initCrashHandler() {
        // The previous default handler is captured before Cockroach installs itself, so the
        // black-screen path can still hand an exception to it.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Cockroach.install(this, new ExceptionHandler() {
            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                Logger.info("initCockroach onBandageExceptionHappened");
                // Only the cause's message is inspected, not the message of the throwable itself.
                Throwable cause = throwable.getCause();
                String causeMessage = cause != null ? cause.getMessage() : null;
                // A "no such table" message also contains the generic SQLiteException text, so it
                // triggers exitApp and then the clear-and-reopen step as well.
                if (causeMessage != null && causeMessage.contains("com.tencent.wcdb.database.SQLiteException: no such table")) {
                    AppManager.exitApp();
                }
                if (causeMessage != null && causeMessage.contains("com.tencent.wcdb.database.SQLiteException")) {
                    AppDatabase.getInstance().clearCorruptData();
                    AppDatabase.getInstance().reopenDatabase();
                }

                AppEnvironment.handleCrash(throwable, "onBandageExceptionHappened");
            }

            @Override
            protected void onEnterSafeMode() {
                Logger.info("initCockroach onEnterSafeMode:");
            }

            @Override
            protected void onMayBeBlackScreen(final Throwable throwable) {
                Logger.info("initCockroach onMayBeBlackScreen");

                final Thread mainThread = Looper.getMainLooper().getThread();
                Logger.error(throwable, "initCockroach--->onMayBeBlackScreen:" + mainThread + "<---");

                // The previous handler gets a synthetic "black screen" exception only while
                // notifications are disabled; the app exits in both cases.
                if (!App.getInstance().isNotifyEnabled()) {
                    uncaughtExceptionHandler.uncaughtException(mainThread, new RuntimeException("black screen"));
                }
                AppManager.exitApp();
            }

            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                Logger.info("initCockroach onUncaughtExceptionHappened");
                Throwable cause = throwable.getCause();
                String causeMessage = cause != null ? cause.getMessage() : null;
                if (causeMessage != null && causeMessage.contains("com.tencent.wcdb.database.SQLiteException: no such table")) {
                    AppManager.exitApp();
                }
                if (causeMessage != null && causeMessage.contains("com.tencent.wcdb.database.SQLiteException")) {
                    AppDatabase.getInstance().clearCorruptData();
                    AppDatabase.getInstance().reopenDatabase();
                }

                // The crash is reported on the main thread rather than on the thread that failed.
                new Handler(Looper.getMainLooper()).post(() -> AppEnvironment.handleCrash(throwable, "onUncaughtExceptionHappened"));
            }
        });
    }

    /**
     * 夜间模式跟随系统
     */
    private void initNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void unregisterCallStateListener() {
        // Without a prior registration there is nothing to remove, so unmatched calls do nothing.
        if (phoneRegisterCount == 0) {
            return;
        }
        Logger.info("unRegisterCallStateListener  phoneRegisterCount=" + phoneRegisterCount);
        phoneRegisterCount--;
        TelephonyManager phoneManager = (TelephonyManager) App.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Uses the same READ_PHONE_STATE check as registration, since the count rises even
                // when that check failed.
                phoneManager.unregisterTelephonyCallback(callStateCallback);
            }
        } else {
            // LISTEN_NONE detaches the listener from all events on releases below API 31.
            phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 初始化EventBus
     */
    private void initEventBus() {
        // The async pool keeps no idle core threads, grows to 10 and drops idle threads after 60
        // s; with a SynchronousQueue nothing is queued, so an 11th concurrent async delivery is
        // rejected by the default abort policy.
        EventBus.builder()
                .executorService(new ThreadPoolExecutor(0, 10,
                        60L, TimeUnit.SECONDS,
                        new SynchronousQueue<>(),
                        new CollectionUtils.NamedThreadFactory("eventBusTask")))
                .addIndex(new EventSubscriberIndex())
                .installDefaultEventBus();
    }

    private void initKeepAlive() {
        // The daemon environment is always initialized with ForegroundService, even when
        // keep-alive is then stopped.
        com.obtevel.hellodaemon.DaemonEnv.initialize(this, ForegroundService.class);
        // Keep-alive starts only when logged in, background keep-alive is on and the edition is
        // standard; any other case stops it, so a change to these settings takes effect on the
        // next run.
        if (LoginManager.getInstance().isLoggedIn() && AppManager.isBackgroundKeepAlive() && BrandConfig.isStandardEdition()) {
            com.obtevel.hellodaemon.DaemonEnv.setNotificationActivity(MainActivity.class.getName());
            ForegroundService.startKeepAlive();
        } else {
            ForegroundService.stopKeepAlive();
        }
    }

    /**
     * 初始化日志
     */
    private void initLog() {
        String appDir = AppEnvironment.getAppDir();
        String logDir = appDir + "/log";
        File logPathFile = new File(logDir);
        if (!logPathFile.exists()) {
            logPathFile.mkdirs();
        }
        // The logger is told whether this is the main process, since initLog runs in every process
        // from onCreate.
        Logger.init(SystemUtils.isMainProcess(this), logDir);
        // Writes straight to the system log so directory problems show even if the file logger
        // could not start.
        Log.e("App", "initLog: " + new File(logDir).exists() + "  " + new File(appDir).exists());
        // An empty path gives a File that does not exist, so the first test already catches it;
        // either way SDK logs and native crash capture are skipped.
        if (!new File(appDir).exists() || TextUtils.isEmpty(appDir)) {
            Logger.info("创建本地存储目录失败");
            return;
        }
        //设置SDK日志路径
        AppEnvironment.setupSdkLog(logDir, "/sdk.log", "/pjsip.log");
        // 初始化 native 崩溃捕获
        String jni_crash = logDir + "/jni_crash";
        // Native crash dumps go to a "jni_crash" folder under the log directory.
        NativeBreakpad.init(jni_crash);
    }

    /**
     * Joins TelephonyCallback and its CallStateListener into one type so the single anonymous
     * instance can be passed to registerTelephonyCallback; abstract because onCallStateChanged is
     * supplied where the field is created.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private abstract static class CallStateTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Null unregisters the telephony listener; non-null registers it once, so replacing one
     * listener with another keeps the existing registration.
     */
    public void setCallStateListener(@Nullable LifecycleCallback callStateListener) {
        this.callStateListener = callStateListener;
        if (callStateListener == null) {
            Logger.info("unRegisterCallStateListener");
            unregisterCallStateListener();
        } else {
            Logger.info("registerCallStateListener");
            registerCallStateListener();
        }
    }

    public void updatePushInfo(String pushType, String pushProvider, boolean firstStart) {
        // The push type and provider are passed twice, and firstStart is mapped to 1 or 0.
        AppSdk.setPushInfo(pushType, pushProvider, pushType, pushProvider, firstStart ? 1 : 0);
        // Only in multi-instance IM mode, the IM mix-push service is disabled and then enabled
        // again after the new push info is set.
        if (imMultiEnabled) {
            NIMClient.getService(MixPushService.class).enable(false);
            NIMClient.getService(MixPushService.class).enable(true);
        }
    }


    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Held only in memory, so it is lost when the process ends.
     */
    private String sessionKey;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Nothing in this program reads whether a password change is under way, so none is kept. */
    public void setChangingPassword(boolean changingPassword) {
    }

    /**
     * A cache login needs a logged-in account whose password the SDK still keeps.
     */
    public boolean hasCacheLoginInfo() {
        // Any passwordIsNull value other than 1 counts as a kept password.
        return LoginManager.getInstance().isLoggedIn() && AppSdk.passwordIsNull() != 1;
    }

    public void registerMessageCallback() {
        PushMessageHandler.getInstance().setCallback(new PushCallback() {
            @Override
            public void onPush(Context context, PushMessage pushMessage) {
                // Each push is wrapped in a FutureTask and run on the SDK pool, so dispatch never
                // runs on the caller's thread.
                FutureTask<Void> task = new FutureTask<>(() -> {
                    try {
                        // Uses the static instance rather than the context passed in, so it relies
                        // on onCreate having set instance.
                        new PushDispatcher().handlePush(instance, pushMessage);
                    } catch (Exception e) {
                        // Exceptions are reported and swallowed, so the task completes normally
                        // and the next queued task can run.
                        AppEnvironment.handleCrash(e, "receive push");
                    } finally {
                        // Runs after every task, whether it failed or not, so the SDK pool's task
                        // list shrinks by one per push handled.
                        ThreadPoolManager.getInstance().removeFirstSdkTask();
                    }
                    return null;
                });
                ThreadPoolManager.getInstance().submitSdkTask(task);
            }

            @Override
            public void onLoginExpired(Context context, String extra) {
                FutureTask<Void> task = new FutureTask<>(() -> {
                    try {
                        // A login-expired callback is routed to the IM push handler with its extra
                        // payload.
                        new PushDispatcher().handleImPush(instance, extra);
                    } catch (Exception e) {
                        AppEnvironment.handleCrash(e, "receive IM");
                    } finally {
                        ThreadPoolManager.getInstance().removeFirstSdkTask();
                    }
                    return null;
                });
                ThreadPoolManager.getInstance().submitSdkTask(task);
            }
        });
    }

    public void initExceptionHandling() {
        // The main process gets a plain handler that logs and exits, while other processes get the
        // Cockroach handler; the crash reporter is initialized in both cases.
        if (SystemUtils.isMainProcess(this)) {
            Thread.setDefaultUncaughtExceptionHandler((th, throwable) -> handleUncaughtException(th, throwable));
        } else {
            initCrashHandler();
        }
        initCrashReport();
    }

    public void initNetworkLibrary() {
        // The guard keeps a second call from rebuilding the shared HTTP client.
        if (!HttpClientHolder.isInitialized()) {
            NetworkConfigProvider provider = new NetworkConfigProvider(this);
            HttpClient httpClient = new HttpClient.HttpClientBuilder().build();
            HttpClientHolder.init(provider, httpClient);
        }
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isScreenAware() {
        return screenAware;
    }

    public boolean isBackground() {
        // True when no network is connected or the offline flag is set; the foreground flag is not
        // consulted.
        return !NetworkUtils.isNetworkConnected(appContext) || offline;
    }

    public boolean isLoginReady() {
        return loginReady.get();
    }

    public boolean isPendingInit() {
        return pendingInit;
    }

    public boolean isForeground() {
        return foreground.get();
    }

    public boolean isImMultiEnabled() {
        return imMultiEnabled;
    }

    public boolean isImReady() {
        return imReady;
    }

    public boolean isCallActive() {
        return callActive;
    }

    public boolean isCallKitEnabled() {
        return callKitEnabled;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void registerLocaleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        CompatUtils.registerReceiverCompat(this, new LanguageChangeReceiver(), filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after super so classes in secondary dex files load before
        // onCreate.
        MultiDex.install(this);
        //支持系统API反射调用
        Reflection.unseal(base);
    }

    public void registerMediaButtonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        CompatUtils.registerReceiverCompat(this, new MediaButtonReceiver(), filter);
    }

    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        CompatUtils.registerReceiverCompat(this, new NetWorkReceiver(), filter);
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setScreenAware(boolean screenAware) {
        this.screenAware = screenAware;
    }

    public void setLoginReady(boolean loginReady) {
        this.loginReady.set(loginReady);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setPendingInit(boolean pendingInit) {
        this.pendingInit = pendingInit;
    }

    public Activity getCurrentActivity() {
        // Null both before any Activity has been stored and after the softly held Activity has
        // been reclaimed.
        return activityRef != null ? activityRef.get() : null;
    }

    public SoftReference<Activity> getActivityRef() {
        return activityRef;
    }

    public void setActivityRef(SoftReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    public void setForeground(boolean foreground) {
        // Atomic so writes from lifecycle callbacks are seen by other threads reading
        // isForeground.
        this.foreground.set(foreground);
    }

    public void setImMultiEnabled(boolean imMultiEnabled) {
        this.imMultiEnabled = imMultiEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setImReady(boolean imReady) {
        this.imReady = imReady;
    }

    public void setCallKitEnabled(boolean callKitEnabled) {
        this.callKitEnabled = callKitEnabled;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }


    public void startAnrMonitor() {
        // 启动 ANR 监控，ANR 发生时上报
        new ANRWatchDog().setReportMainThreadOnly()
                .setANRListener(App::reportAnr)
                .start();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Preferences, directories, logging and tracking are set up before the process split, so
        // they exist in every process.
        PreferenceUtils.init(this);
        // 先确保目录存在
        AppEnvironment.ensureAppDirectories(this);
        initLog();
        // Tracking is told whether the privacy dialog is still cancelable.
        TrackingUtils.init(getApplicationContext(), PrivacyDialog.getInstance().isCancelable());
        if (SystemUtils.isPrimaryProcess(this)) {
            // appContext is assigned only here, so getAppContext stays null outside the primary
            // process.
            appContext = getApplicationContext();
            Logger.info("创建主进程开始");
            long lastTime = System.currentTimeMillis();
            initNightMode();
            // init项目
            ComponentInitializer.init(this, new AppComponent());
            // 安装 Hook
            ActivityThreadHooker.installHook();
            // 初始化网络框架
            initNetworkConfig();
            // Read before updateAppVersion overwrites "appversion" later in onCreate, so the
            // database, initAppInfo and account migration all see the previously stored version.
            String dbVersion = PreferenceUtils.getString(this, "appversion", null);
            // 保存app的引用
            instance = this;
            // 初始化 CallKit 配置
            initCallKit();
            registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
            AppDatabase.getInstance().init(this, dbVersion);
            initEventBus();
            Logger.debug("eventbus 初始化结束");
            // 初始化LoginMode
            initLoginMode();
            Logger.info("数据迁移结束");
            // java与jni交互的路径设置
            AppSdk.initProjectPath();
            if (!PrivacyDialog.getInstance().isCancelable()) {
                // Example: logged in with "appversion" stored as an older version name than the
                // current one gives true; a fresh install with null stored and no login gives
                // false.
                AppSdk.initAppInfo(this, LoginManager.getInstance().isLoggedIn() && !AppUtils.getAppVersion(this).equals(dbVersion));
                CrashReport.setDeviceId(appContext, AppEnvironment.getUuid(appContext));
                AutoSize.checkAndInit(this);
            }
            AccountManager.getInstance().migrateFromVersion(dbVersion);
            // 本地Push注册ActivityMgr
            restorePushToken();
            //核心事件监听
            AppManager.startEventListener(this);

            // Pjsip, exception handling, ANR monitoring, push callbacks and the network, locale
            // and media-button receivers wait until the privacy dialog can no longer be cancelled.
            if (!PrivacyDialog.getInstance().isCancelable()) {
                AppSdk3.initPjsip(this);
                Logger.info("初始化pjsip结束");
                initExceptionHandling();
                //ANR监控
                startAnrMonitor();
                registerMessageCallback();
                registerNetworkReceiver();
                registerLocaleReceiver();
                registerMediaButtonReceiver();
            }
            // The lock-screen and time-zone receivers are registered regardless of the privacy
            // state.
            registerLockScreenReceiver();
            registerTimeZoneReceiver();
            onAppInit();
            MediaUtil.init(this);
            if (!PrivacyDialog.getInstance().isCancelable()) {
                // 版本更新检测
                updateAppVersion();
                // 自动登录Im多实例
                if (ImCache.isShowImMulti()) {
                    initIm();
                }
            }
            // Sticky, so subscribers that register later still receive this initial connection
            // event.
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(0));
            initStartupUtils();
            initKeepAlive();
            // The shared HTTP client is built only after the privacy dialog can no longer be
            // cancelled.
            if (!PrivacyDialog.getInstance().isCancelable())
                initNetworkLibrary();
            logAppStandbyBucket();
            Logger.info("创建主进程结束,耗时：%d", System.currentTimeMillis() - lastTime);
        } else if (SystemUtils.isCoreProcess()) {
            Logger.info("Core  创建core进程开始");
            FirebaseApp.initializeApp(this);
        }
    }

    /**
     * Called once from onCreate in the primary process, after receiver registration and before
     * MediaUtil.init; its body is empty.
     */
    public void onAppInit() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only requests a collection and the runtime may ignore it.
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The level is only logged; no caches are released here.
        Logger.info("onTrimMemory level==" + level);
    }


    /**
     * 更新APP
     */
    public void updateAppVersion() {
        // The version name and version code are tracked under separate keys and compared
        // independently.
        String lastedAppVersion = PreferenceUtils.getString(this, "appversion", null);
        int lastedVersionCode = PreferenceUtils.getInt(this, "appversioncode", -1);
        String currentAppVersion = AppUtils.getAppVersion(this);
        // The one-off steps below run only on the first start after the version name changes,
        // since the new name is stored right away.
        if (!currentAppVersion.equals(lastedAppVersion)) {
            Logger.info("updateAppVersion %s", currentAppVersion);
            PreferenceUtils.putString(this, "appversion", currentAppVersion);
            // Each step runs when StringUtils.isVersionBefore holds for its threshold and the
            // previously stored version.
            if (StringUtils.isVersionBefore("4.2.0", lastedAppVersion)) {
                CommonVersionManager.getInstance().resetExtVersion();
                CommonVersionManager.getInstance().resetPermissionVersion();
            }
            // 删除本地呼叫等待提示音文件
            if (StringUtils.isVersionBefore("4.4.3", lastedAppVersion)) {
                FileUtils2.deleteRecursively(AppEnvironment.getAppDir() + "/call_waiting.wav");
            }
            // This reset also requires a logged-in account whose login result isPCloud accepts.
            if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().isPCloud(LoginManager.getInstance().getLoginResultModel()) && StringUtils.isVersionBefore("4.8.0", lastedAppVersion)) {
                CommonVersionManager.getInstance().resetExtVersion();
                CommonVersionManager.getInstance().resetPermissionVersion();
            }
            // For the alt-port edition, deleting the FCM token and removing the saved push mode
            // and token leaves restorePushToken with nothing to replay on later starts.
            if (BrandConfig.isAltPortEdition()) {
                if (StringUtils.isVersionBefore("5.4.16", lastedAppVersion)) {
                    //fcm push delete token
                    FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                        onDeleteTokenComplete(task);
                    });
                    //移除本地保存的 push 信息
                    PreferenceUtils.remove("sp_push_mode");
                    PreferenceUtils.remove("sp_push_token");
                }
            }
        }
        int currentVersionCode = AppUtils.getVersionCode(this);
        if (lastedVersionCode != currentVersionCode) {
            PreferenceUtils.putInt(this, "appversioncode", currentVersionCode);
            // A fresh install has the default -1, so it stores the code without posting; example:
            // stored 120 and current 121 stores 121 and posts the event with 120.
            if (lastedVersionCode > -1) {
                EventBus.getDefault().postSticky(new AppVersionChangedEvent(lastedVersionCode));
            }
        }
    }

    /**
     * 初始化IM
     */
    public void initIm() {
        // With multi-instance already enabled the SDK is up and only login is needed; otherwise
        // the SDK is initialized and onMainProcessInit finishes the work.
        if (getInstance().isImMultiEnabled()) {
            ImCache.loginIm(0);
        } else {
            // The push-token callback is registered before the delayed init, so the token handler
            // is in place when the SDK starts.
            NIMPushClient.registerManuallyProvidePushTokenCallback(new ImPushTokenHandlerImpl());
            NIMClient.initDelay(this, ImCache.getLoginInfo(), NimSDKOptionConfig.getSDKOptions(this, AppSdk.getKey()));
            // The true argument registers the observer rather than removing it; onMainProcessInit
            // then enables multi-instance and logs in.
            NIMClient.getService(SdkLifecycleObserver.class).observeMainProcessInitCompleteResult(this::onMainProcessInit, true);
        }
    }

    /**
     * Called from onMainProcessInit after a successful SDK init; the account and locale are set
     * only when a model exists and its status allows IM.
     */
    public void initImData() {
        ImInfoModel model = ImCache.getImInfoModel();
        ImCache.setContext();
        if (model != null && ImCache.isShowIm(model.getImStatus())) {
            ImCache.setAccount(model.getImId());
            ImCache.updateLocale();
        }
        // PinYin is initialized and validated before the UI kit, which may sort contacts by
        // pinyin.
        PinYin.init(this);
        PinYin.validate();
        initNimUIKit();
        // 开启/关闭通知栏消息提醒
        NoDisturbConfig pushNoDisturbConfig = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
        boolean isPushNoDisturb = pushNoDisturbConfig != null && pushNoDisturbConfig.isOpen();
        // Notification-bar alerts are shown unless a push no-disturb config exists and is open; a
        // null config counts as closed.
        NIMClient.toggleNotification(!isPushNoDisturb);
        // The filter is registered last, after the UI kit and notification settings, and judges
        // each message through isMessageNotifiable.
        NIMSDK.getMsgService().registerIMMessageFilter(App::isMessageNotifiable);
    }


}
