/*
 * Handles connectivity broadcasts by moving the work onto the SDK task queue of ThreadPoolManager,
 * where each broadcast becomes one FutureTask. For a connectivity change it posts a sticky
 * ConnectionChangeEvent and compares the new local IP with the one stored through
 * LoginStateManager.setAccountName. Unless Wi-Fi kept the same IP, it stores the new IP,
 * re-registers SIP when logged in, and shows a tip during video calls.
 */
package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.InCallModel;

import app.call.VideoUiType;

import log.Logger;

import java.util.concurrent.FutureTask;

import app.login.CallManager;
import app.login.LoginManager;
import app.login.VideoCallManager;

import org.greenrobot.eventbus.EventBus;

import app.support.AppEnvironment;

import app.threadpool.ThreadPoolManager;

import event.ConnectionChangeEvent;

/**
 * 网络变化监听
 *
 */
public class NetWorkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetWorkReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();

        //将网络变化后的处理切到单线程
        FutureTask<Void> futureTask = new FutureTask<Void>(() -> {
            try {
                // The IP is read and logged before the action is checked, so non-connectivity
                // actions also produce this log line.
                String localeIp = NetworkUtils.getLocalIp();
                Logger.info(TAG + "==" + action + "  localeIp===" + localeIp
                        + " available==" + NetworkUtils.isNetworkAvailable(context)
                        + " connected==" + NetworkUtils.isNetworkAvailable(context));

                if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return null;
                // A sticky post keeps the event available, so subscribers that register later
                // still receive the last connection change.
                EventBus.getDefault().postSticky(new ConnectionChangeEvent(1));
                Logger.info("lastIp:" + LoginStateManager.getAccountName());

                //若网络类型是wlan，(IP和上一次相同)，则不用做其他操作，保证wifi被踢or漫游时，不用重新注册
                if (NetworkUtils.getNetworkType(context) == 3) {  //网络类型为wifi
                    if (localeIp.equals(LoginStateManager.getAccountName())) { // do nothing if your IP address remains unchanged e.g. wifi被踢or漫游时，不用重新注册
                        Logger.info("wifi漫游不用重新注册");
                        return null;
                    }
                }

                LoginStateManager.setAccountName(localeIp);

                // Either login source is enough to trigger re-registration.
                if (LoginManager.getInstance().isLoggedIn() || App.getInstance().isReady()) {  // logged in
                    reconnectAfterNetworkChange(context);
                }

                InCallModel call = CallManager.getInstance().getFirstCall();
                VideoUiType videoUiType = VideoCallManager.getInstance().getVideoUiType(call);
                // Any UI type ordered after Voice counts as video and gets the network tip.
                if (videoUiType.ordinal() > VideoUiType.Voice.ordinal()) { //视频做网络判断提示
                    VideoCallManager.getInstance().showWwanTip();
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, TAG);
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }

            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(futureTask);
    }


    //网络变化后，重新注册处理
    private void reconnectAfterNetworkChange(Context context) {
        // Resets the register time to 0, passes the network type to cacheLogin, and finally sends
        // registration through registerSipHandler. handleIpChange runs only when the foreground
        // flag was not set; when the flag was set, it is cleared instead.
        int networkType = NetworkUtils.getNetworkType(context);

        // 重置切换IP后的超时检测时间  然后重发注册
        LoginStateManager.setRegisterTime(0L);
        AppSdk.cacheLogin(networkType);

        if (App.getInstance().isForeground()) {
            App.getInstance().setForeground(false);
        } else {
            AppSdk3.handleIpChange();
        }
        AppSdk.registerSipHandler();
    }

}
