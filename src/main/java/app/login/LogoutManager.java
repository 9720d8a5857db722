/*
 * Ends a signed-in session in two halves: UI-side steps run on the calling thread and the SDK
 * logout and local data wipe run on the data-sync pool. The UI-side steps drop sticky events,
 * cancel pooled work, hang up calls, and either open the login screen or post a "login expired"
 * notification. doLogout and handleLogoutType do the UI work and then call submitLogoutTask, which
 * runs logoutAsync and so logout(true, true). logoutSilently skips the UI and runs logout on the
 * caller's thread, returning whether it succeeded. postLogoutMessage hands a logout request to
 * AppSdk.handler instead of acting directly. Local login state is wiped only when logout's result
 * is 0.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.utils.service.ForegroundService;

import java.util.concurrent.FutureTask;

import app.db.AppDatabase;
import event.LogoutMessageEvent;
import log.Logger;
import app.push.NotificationBuilder;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

public class LogoutManager {
    /**
     * The volatile field and the second null check inside the lock let getInstance build exactly
     * one instance, and any thread that sees it non-null sees it fully constructed.
     */
    private static volatile LogoutManager instance;

    public static LogoutManager getInstance() {
        if (instance == null) {
            synchronized (LogoutManager.class) {
                if (instance == null) {
                    instance = new LogoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears three preference keys, then the in-memory login result and cached account, then the
     * database tables. Only logout calls it, and only after a zero result.
     */
    private void clearLoginData() {
        PreferenceUtils.remove("login_status");
        PreferenceUtils.remove("accountNo");
        PreferenceUtils.remove("server_support_ice");
        LoginManager.getInstance().clearLoginResultModel();
        AccountManager.getInstance().clearCachedAccount();
        AppDatabase.getInstance().clearTables();
        Logger.info("清除登录数据表操作");
    }

    /**
     * Body of the FutureTask built in submitLogoutTask. Any exception is passed to handleCrash
     * instead of failing the task. The finally removes the first-connect task even when logout
     * throws.
     */
    private Void logoutAsync() throws Exception {
        try {
            logout(true, true);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "logout");
        } finally {
            ThreadPoolManager.getInstance().removeFirstConnectTask();
        }
        return null;
    }

    /**
     * Tears down SIP first. A true flag unregisters; false deletes the SIP stack without
     * unregistering. The SDK logout follows.
     */
    private int logout(boolean isUnRegisterPjsuaSip, boolean isForceLogout) {
        if (isUnRegisterPjsuaSip) {
            AppSdk3.unRegisterPjsuaSip();
        } else {
            AppSdk3.delPjsuaWithoutUnRegisterPjsuaSip();
        }

        int result;
        Logger.info("取消注册");
        // The forced path ignores the SDK's return and sets the result to 0, so cleanup always
        // runs. Otherwise the SDK result decides: logoutSilently(false) with a nonzero result
        // leaves login data and preferences in place and returns false.
        if (isForceLogout) {
            AppSdk.logoutByResult(2, 1);
            result = 0;
        } else {
            result = AppSdk.logoutByResult(30, 0);
        }
        Logger.info("退出登录 result=%d", result);

        if (result == 0) {
            clearLoginData();

            ForegroundService.stopKeepAlive();
            Logger.info("退出登录并清除各种数据");

            ImCache.logoutIm();

            LoginStateManager.setRegisterTime(0L);
            LoginStateManager.setLoggedIn(false);

            AppManager.releaseResources();
            AppManager.clearPreferences();
        }
        return result;
    }

    private void doLogout(String msg, boolean forceLogout) {
        // Sticky events are dropped first so that stale ones, including an earlier
        // LogoutMessageEvent, do not reach the screens opened after logout.
        EventBus.getDefault().removeAllStickyEvents();

        Context context = App.getInstance().getAppContext();

        stopTasks();
        clearCalls(context);

        // In the background the user gets a notification instead of a screen change. A non-empty
        // message is kept as a sticky event for the next subscriber. A null or empty message posts
        // no event.
        if (SystemUtils.isAppInForeground(context, true) || forceLogout) {
            startLoginActivity(context, msg);
        } else {
            NotificationUtils.cancelAllNotifications(context);
            new NotificationBuilder().showLoginExpired(context, msg);
            if (!TextUtils.isEmpty(msg)) {
                EventBus.getDefault().postSticky(new LogoutMessageEvent(msg));
            }
        }

        // The logout task is submitted last, after navigation, so the UI steps do not wait on the
        // SDK.
        AppManager.finishAllExceptLogin();
        submitLogoutTask();
    }

    private void submitLogoutTask() {
        // This submission comes after stopTasks has cancelled data-sync tasks, so the cancellation
        // does not catch this task.
        FutureTask<Void> task = new FutureTask<>(() -> logoutAsync());
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    private void clearCalls(Context context) {
        // Hangs up and cancels call tasks only when CallManager reports active calls.
        if (CallManager.getInstance().hasCalls()) {
            CallManager.getInstance().hangUpAll(context);
            ThreadPoolManager.getInstance().cancelCallTasks();
        }
    }

    private void stopTasks() {
        ThreadPoolManager.getInstance().cancelDataSyncTasks();
        ThreadPoolManager.getInstance().cancelSdkTasks();
        ThreadPoolManager.getInstance().cancelGlideTasks();
        ThreadPoolManager.getInstance().cancelConnectTasks();
        ThreadPoolManager.getInstance().cancelFilterTasks();
        ThreadPoolManager.getInstance().cancelContactsSearchTasks();
    }

    /**
     * Shows no screen and no notification, and also signs out of AadLoginManager. Runs logout on
     * the caller's thread, so the caller blocks on the SDK. Returns true whenever isForceLogout is
     * true.
     */
    public boolean logoutSilently(boolean isForceLogout) {
        EventBus.getDefault().removeAllStickyEvents();

        Context context = App.getInstance().getAppContext();
        stopTasks();
        clearCalls(context);

        AadLoginManager.getInstance().signOut();
        return logout(true, isForceLogout) == 0;
    }

    public void logoutWithMessage(@Nullable String msg) {
        doLogout(msg, false);
    }

    public void logoutWithType(@Nullable String msg, int logoutType) {
        // A logoutType of 2 forces the login screen even when the app is in the background. Any
        // other value behaves like logoutWithMessage.
        doLogout(msg, logoutType == 2);
    }

    public void notifyLogout(String msg) {
        postLogoutMessage(msg, -1);
    }

    public void postLogoutMessage(String msg, int logoutType) {
        Message message = new Message();

        message.what = 1004;
        message.obj = msg;
        message.arg1 = logoutType;

        // Only the type, message and what code travel in the Message; AppSdk.handler decides what
        // runs.
        AppSdk.handler.sendMessage(message);
    }

    public void startLoginActivity(Context context, String msg) {
        // The login screen is not opened when the current activity is already the login screen,
        // judged by simple class name. A null current activity always opens it.
        if (App.getInstance().getCurrentActivity() == null ||
                !App.getInstance().getCurrentActivity().getClass()
                        .getSimpleName()
                        .equals(LoginActivity.class.getSimpleName())) {

            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the
            // existing back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (msg != null) {
                intent.putExtra("msg", msg);
            }
            context.startActivity(intent);
        } else {
            Logger.info("logoutStartLoginActivity return");
        }
    }

    public void handleLogoutType(String msg, int logoutType) {
        Logger.debug("logoutType msg=%s type=%d", msg, logoutType);
        Context context = App.getInstance().getAppContext();
        // Case 4000 opens the login screen. Case 4001 cancels notifications and shows the expired
        // notification plus a sticky message. Case 4002 shows nothing but the sticky message. Any
        // other type is ignored.
        switch (logoutType) {
            case 4000:
                EventBus.getDefault().removeAllStickyEvents();
                stopTasks();
                clearCalls(context);

                startLoginActivity(context, msg);
                AppManager.finishAllExceptLogin();
                submitLogoutTask();
                break;
            case 4001:
                NotificationUtils.cancelAllNotifications(context);
                EventBus.getDefault().removeAllStickyEvents();
                stopTasks();
                clearCalls(context);

                submitLogoutTask();
                AppManager.finishAllExceptLogin();
                new NotificationBuilder().showLoginExpired(context, msg);
                if (!TextUtils.isEmpty(msg)) {
                    EventBus.getDefault().postSticky(new LogoutMessageEvent(msg));
                }
                break;
            case 4002:
                EventBus.getDefault().removeAllStickyEvents();
                stopTasks();
                clearCalls(context);

                submitLogoutTask();
                AppManager.finishAllExceptLogin();
                if (!TextUtils.isEmpty(msg)) {
                    EventBus.getDefault().postSticky(new LogoutMessageEvent(msg));
                }
                break;
        }
    }
}
