/*
 * On a time zone change, clears the cached call log and the cached date formats so later displays
 * are rebuilt for the new zone. The work runs as a FutureTask on the call task queue of
 * ThreadPoolManager. Its finally block removes the task from that queue whether it succeeds,
 * throws, or gets some other action.
 */
package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.libs.utils.DateTimeUtils;

import log.Logger;

import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import app.login.CallLogManager;

import app.support.AppEnvironment;

import app.threadpool.ThreadPoolManager;

/**
 * 设置：时区变化广播监听
 *
 */
public class TimeZoneReceiver extends BroadcastReceiver {

    private static final String TAG = "TimeZoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FutureTask<Void> futureTask = new FutureTask<Void>(() -> {
            try {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    Logger.info("TimeZoneReceiver timezone change to:%s", TimeZone.getDefault().getDisplayName());

                    //Time zone change, clear cache
                    CallLogManager.getInstance().clearLocalCache();
                    DateTimeUtils.clearDateFormatCache();
                }
            } catch (Exception e) {
                // Exceptions go to AppEnvironment.handleCrash instead of escaping the task.
                AppEnvironment.handleCrash(e, TAG);
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitCallTask(futureTask);
    }

}
