package com.obtevel.hellodaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for HelloDaemon's WakeUpReceiver (com.xdandroid.hellodaemon, shipped by the app renamed
 * to com.obtevel.hellodaemon; no artifact matches it): declared in the manifest for system
 * broadcasts (boot, unlock, connectivity ...); each one starts the work service again unless its
 * work was stopped. The app enables it while keep-alive is on and disables it otherwise.
 */
public class WakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DaemonEnv.sInitialized || DaemonEnv.sShouldStopService) {
            return;
        }
        DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
    }
}
