/*
 * Reacts to every activity lifecycle event in the app, using one counter of started activities to
 * detect when the app moves between foreground and background. Each resume runs a set of checks:
 * whether to jump back to the call screen, which goes through the thread pool's call-task queue,
 * whether to prompt for a login switch, log rotation, and deletion of downloaded packages. The
 * foreground and background transitions toggle paired settings: notify-enabled, the IM chatting
 * account, and sleep and wake. Create and destroy keep AppManager's activity list and
 * ActivityTracker current.
 */
package app.event.index;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginInfoView;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.InCallModel;

import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import app.login.AccountManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.FloatWindowManager;
import app.login.LoginManager;
import app.login.PrivacyDialog;
import app.login.SleepWakeManager;
import app.blur.BrandConfig;

import log.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.concurrent.FutureTask;

import event.CallStateEvent;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started but not yet stopped; crossing zero marks a foreground or
     * background change. Example: A starts (0→1, foreground work runs), B starts (1→2), A stops
     * (2→1, nothing), B stops (1→0, background work runs).
     */
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info("Activity lifecycle: %s onCreated", activity.getLocalClassName());
        // Each created activity is tracked and added to AppManager, and push is re-enabled on
        // every creation.
        ActivityTracker.track(activity);
        App.getInstance().setPushEnabled(true);
        AppManager.addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info("Activity lifecycle: %s onDestroyed", activity.getLocalClassName());
        // While the app reports a pending init, the destroyed activity stays registered with
        // AppManager.
        if (!App.getInstance().isPendingInit()) {
            AppManager.removeActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info("Activity lifecycle: %s onPaused", activity.getLocalClassName());

    }



    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Runs before setActivityRef, so the second argument is still the previously resumed
        // activity; swapping these lines would pass this activity as its own predecessor.
        checkCallOnResume(activity, App.getInstance().getCurrentActivity());
        App.getInstance().setActivityRef(new SoftReference<>(activity));
        Logger.info("Activity lifecycle: %s onResumed", activity.getLocalClassName());
        checkLoginState(activity);
        checkCrashLogs();
        // Notifications are cleared only when SystemUtils confirms the app is in the foreground.
        if (SystemUtils.isAppInForeground(activity)) {
            NotificationUtils.cancelAllNotifications(activity);
        }

        // Sets the chatting account to "all" only when notify is disabled, the privacy dialog is
        // not cancelable, IM is shown and multi-IM is on; the background path in onActivityStopped
        // resets it to MSG_CHATTING_ACCOUNT_NONE under similar conditions.
        if (!App.getInstance().isNotifyEnabled()
                && !PrivacyDialog.getInstance().isCancelable()
                && ImCache.isShowIm()
                && App.getInstance().isImMultiEnabled()) {
            NIMSDK.getMsgService().setChattingAccount("all", SessionTypeEnum.None);
        }
        // Pairs with startSleepTimer in the background path of onActivityStopped.
        SleepWakeManager.getInstance().wake(activity);
        AudioManager am = (AudioManager) App.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null, so the audio state is logged only when a manager is
        // obtained.
        if (am != null) {
            Logger.info("onActivityResumed speakerOn:" + am.isSpeakerphoneOn() + " mode:" + am.getMode());
        }
        if (!(activity instanceof CallContainerActivity) && FloatWindowManager.getInstance().isFloatWindowShown()) {
            // 进入其他可以展示界面的Activity，显示悬浮窗
            FloatWindowManager.getInstance().createFloatWindow(App.getInstance().getAppContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info("Activity lifecycle: %s onStarted", activity.getLocalClassName());
        // The check runs before the increment, so only the first started activity sees zero; "<=
        // 0" also catches a count that has gone negative.
        if (startedCount <= 0) {
            Logger.info("app在前台");
            LoginStateManager.checkRegisterTimeout();
            AppSdk.registerSipHandler();
            // Set back to true when the last activity stops.
            App.getInstance().setNotifyEnabled(false);
        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info("Activity lifecycle: %s onStopped", activity.getLocalClassName());
        // The decrement comes first, so the last stopped activity sees zero and runs the
        // background branch.
        --startedCount;
        if (startedCount <= 0) {
            Logger.info("app在后台");
            // With calls still active, a CallStateEvent is posted and a call notification is shown
            // for the now hidden UI.
            if (CallManager.getInstance().hasCalls()) {
                EventBus.getDefault().post(new CallStateEvent());
                CallManager.getInstance().showCallNotification(activity, false);
            }
            // UI不可见时将通知栏消息屏蔽
            if (!PrivacyDialog.getInstance().isCancelable()
                    && ImCache.isShowIm()
                    && App.getInstance().isImMultiEnabled()) {

                NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
                // A missing config counts as no-disturb being off.
                boolean isNoDisturbSet = config != null && config.isOpen();
                // Defaults to "BEGIN_SYNC", so the chatting account is cleared only once the
                // stored status is exactly "SYNC_COMPLETED" and no-disturb is off.
                String syncStatus = PreferenceUtils.getString(activity, "syncStatus", "BEGIN_SYNC");
                if (!isNoDisturbSet && "SYNC_COMPLETED".equals(syncStatus)) {
                    NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);

                }
            }

            // Mirrors onActivityStarted: the register-timeout check runs on both transitions, and
            // notify-enabled becomes true here and false there.
            SleepWakeManager.getInstance().startSleepTimer();
            LoginStateManager.checkRegisterTimeout();
            App.getInstance().setNotifyEnabled(true);
        }
    }

    private void checkCallOnResume(Activity curr, Activity prev) {
        // The check is wrapped in a FutureTask and put on the thread pool's call-task queue; the
        // task itself removes the queue head when it finishes.
        FutureTask<Void> call = new FutureTask<>(() -> checkCallOnResumeTask(curr, prev));
        ThreadPoolManager.getInstance().submitCallTask(call);
    }

    private static Void checkCallOnResumeTask(Activity curr, Activity prev) throws Exception {
        try {
            LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
            boolean currIsCallActivity = (curr instanceof CallContainerActivity);
            boolean lastActivityIsCallActivity = (prev instanceof CallContainerActivity);
            boolean inCall = false;
            // inCall is true when the first call has an empty conf id, or when a conference is
            // current. Example: a conf id with no current conference gives false, so no jump
            // happens.
            if (CollectionUtils.isNotEmpty(callList)) {
                InCallModel callModel = callList.getFirst();
                if (TextUtils.isEmpty(callModel.getConfId()) || ConferenceManager.getInstance().getCurrentConference() != null) {
                    inCall = true;
                }
            }
            Logger.info("jump2Call incall:%b, currIsCallActivity:%b, lastIsCallActivity:%b", inCall, currIsCallActivity, lastActivityIsCallActivity);
            // The jump needs an active call, a non-call activity in front, and no float window.
            if (inCall && (!currIsCallActivity && !FloatWindowManager.getInstance().isFloatWindowShown())) {
                // Coming back from the call screen with no pending microphone intent skips the
                // jump; the finally block still runs on this early return.
                if (lastActivityIsCallActivity && CallManager.getInstance().getMicroPhoneIntent() == null) {
                    return null;
                }
                CallManager.getInstance().realJumpToCallActivity(curr, null);
            }
        } catch (Exception e) {
            // Errors go to handleCrash; otherwise the FutureTask would store the exception and
            // nothing here reads it.
            AppEnvironment.handleCrash(e, "onActivityResumed");
        } finally {
            // Runs on every path, so each submitted task removes one entry from the call-task
            // queue.
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * 检查崩溃日志
     */
    private void checkCrashLogs() {
        String dirStr = AppEnvironment.getAppDir() + "/log";
        long crashFileSize = FileUtils2.getFileSize(dirStr + "/crash.txt");
        long logFileSize = FileUtils2.getFileSize(dirStr + "/sys.log");
        // Runs on every resume: crash.txt over 5 KB (5120 bytes) is renamed to crash_copy.txt, and
        // sys.log over 5 MB (5242880 bytes) is renamed to sys_copy.log.
        if (crashFileSize > 5 * 1024) {
            new File(dirStr + "/crash.txt").renameTo(new File(dirStr + "/crash_copy.txt"));
        }
        if (logFileSize > 5 * 1024 * 1024) {
            new File(dirStr + "/sys.log").renameTo(new File(dirStr + "/sys_copy.log"));
        }
        deleteDownloadedPackages();
    }

    /**
     * Only regular files directly in the app directory are checked, and those whose path ends in
     * "apk" or "zip" are deleted; subdirectories are not entered.
     */
    private void deleteDownloadedPackages() {
        String filePath = AppEnvironment.getAppDir();
        if (filePath == null) {
            Logger.info("listFileToDeleteDownApk filePath = null");
            return;
        }
        File dir = new File(filePath);
        if (dir.exists()) {
            File[] tmp = dir.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (tmp == null || tmp.length == 0) {
                return;
            }
            for (File downFile : tmp) {
                if (!downFile.isDirectory()) {
                    String fileName = downFile.getAbsolutePath();
                    if (fileName.endsWith("apk")) {
                        downFile.delete();
                    }
                    if (fileName.endsWith("zip")) {
                        downFile.delete();
                    }
                }
            }
        }
    }

    /**
     * 检测是否需要弹出切换登录提示框
     *
     * @param activity 当前界面
     */
    private void checkLoginState(Activity activity) {
        // 弹出登录框的前提条件
        String activityName = activity.getClass().getName();
        // Classes are compared by full name, so no prompt appears on the welcome, login or
        // switch-login screens.
        if (activityName.equals("com.jaltalin.linkus.business.WelcomeActivity")
                || activityName.equals("com.jaltalin.linkus.business.login.LoginActivity")
                || activityName.equals("com.jaltalin.linkus.business.login.SwitchLoginActivity")) {
            return;
        }

        // Login prompts are suppressed while any call exists.
        if (CallManager.getInstance().hasCalls()) {
            return;
        }

        // 当前二维码不为空，则尝试弹出登录提示框
        if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            // A pending QR code takes priority; the return after showing it keeps the clipboard
            // path from running too.
            if (PrivacyDialog.getInstance().isCancelable()) {
                return;
            }
            showSwitchLoginDialog(activity, LoginManager.getInstance().parseQrCode(activity,
                    LoginManager.getInstance().getPendingQrCode(), true));
            return;
        }

        // 界面建立起来后再尝试弹出提示框
        if (!PrivacyDialog.getInstance().isCancelable()) {
            // The post defers the clipboard read and dialog until this activity's view queue runs
            // it.
            activity.getWindow().getDecorView().post(() -> promptSwitchLogin(activity));
        }
    }

    /**
     * 切换账号提示弹窗
     *
     * @param activity 当前Activity实例
     */
    private void promptSwitchLogin(Activity activity) {
        // Returns null when the clipboard holds no account, and showSwitchLoginDialog then does
        // nothing.
        AccountModel accountModel = LoginManager.getInstance().parseClipboardAccount(activity, true);
        showSwitchLoginDialog(activity, accountModel);
    }

    /**
     * 弹出切换账号提示框
     *
     * @param activity     当前Activity实例
     * @param accountModel 准备发起登录的账号
     */
    private void showSwitchLoginDialog(Activity activity, AccountModel accountModel) {
        if (accountModel != null) {
            Logger.debug("switchLogin:" + accountModel);
            // In the extended edition, pbxidentify is overwritten with the public IP before the
            // account comparison below.
            if (BrandConfig.isExtendedEdition()) {
                accountModel.setPbxidentify(accountModel.getPublicIP());
            }
            // The same account gets a plain confirm dialog and any other account gets the login
            // info view; both end in SwitchLoginActivity.startFromLogin on confirm, and cancel
            // does nothing.
            if (AccountManager.getInstance().isCurrentAccount(accountModel)) {
                // 切换同一个PBX
                String message = activity.getString(R.string.login_tip_switch_link_same);
                LoginManager.getInstance().showConfirmDialog(activity, message, (dialog, which) -> onSwitchLoginConfirmed(activity, accountModel, dialog, which));
            } else {
                // 弹出切换账号提示框
                LoginManager.getInstance().showLoginInfo(activity, accountModel, new LoginInfoView.LoginInfoListener() {
                    @Override
                    public void onConfirm() {
                        SwitchLoginActivity.startFromLogin(activity, accountModel);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * 用户确定切换账号登录
     *
     * @param activity     当前Activity实例
     * @param accountModel 准备发起登录的账号
     * @param dialog       dialog
     * @param which        id
     */
    private static void onSwitchLoginConfirmed(Activity activity, AccountModel accountModel, DialogInterface dialog, int which) {
        // The dialog and the button id are not used.
        SwitchLoginActivity.startFromLogin(activity, accountModel);
    }

}
