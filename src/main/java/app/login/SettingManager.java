/*
 * Caches the ring timeout, where -1 means unknown, and fills it on a background data-sync task. It
 * also stores the call-waiting setting and passes it to the SDK.
 */
package app.login;

import android.text.TextUtils;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import java.util.concurrent.FutureTask;

import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

public class SettingManager {

    private static volatile SettingManager instance;
    private int ringTimeout = -1;
    public static SettingManager getInstance(){
        if(instance == null){
            synchronized (SettingManager.class){
                if(instance == null){
                    instance = new SettingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Always returns null. Exceptions go to the crash handler, and the finally block removes the
     * first queued data-sync task even when the fetch fails.
     */
    private Void syncFromServer() throws Exception {
        try {
            if (LoginStateManager.isRealLoggedIn()) {
                fetchRingTimeout();
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "SettingConfManager syncFromServer");
        } finally {
            ThreadPoolManager.getInstance().removeFirstDataSyncTask();
        }
        return null;
    }

    public void resetRingTimeout() {
        ringTimeout = -1;
    }


    public int getRingTimeout(){
        if(ringTimeout == -1){
            // The first call returns -1 before the task runs, and each call made while the value
            // is still -1 submits another task.
            FutureTask<Void> futureTask = new FutureTask<>(this::syncFromServer);
            ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
        }
        return ringTimeout;
    }

    public boolean isCallWaitingEnabled() {
        String callWaiting = PreferenceUtils.readString(App.getInstance().getAppContext(), "call_waiting", "");
        // A missing or empty value counts as enabled, and "enable" matches in any letter case.
        return TextUtils.isEmpty(callWaiting) || "enable".equalsIgnoreCase(callWaiting);
    }

    public void fetchRingTimeout() {
        // When isSupportedServer is true it returns without fetching, so the value stays as it
        // was. Non-numeric text throws NumberFormatException.
        if(LoginManager.getInstance().isSupportedServer()){
            return;
        }
        String ringTimeOutBlock = AppSdk.getRingTimeOutBlock();
        if(!TextUtils.isEmpty(ringTimeOutBlock)){
            ringTimeout = Integer.valueOf(ringTimeOutBlock);
        }
    }

    public void setCallWaiting(String callWaiting) {
        AppSdk.setCallWaiting(callWaiting);
        PreferenceUtils.writeString(App.getInstance().getAppContext(), "call_waiting", callWaiting);
    }

    public void setRingTimeout(int timeout) {
        this.ringTimeout = timeout;
    }
}
