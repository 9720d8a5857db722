package com.jaltalin.linkus.utils.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.login.CallManager;
import log.Logger;

/**
 * Foreground service of type microphone, run while a call is up and call notifications are off
 * (Android 11+), so the app keeps the microphone when it goes to the background. The notification
 * to show comes with the start intent as its "data" extra.
 */
public class MicroPhoneService extends Service {
    private static final int NOTIFICATION_ID = 7;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent == null ? null : intent.getParcelableExtra("data");
        Logger.info("MicroPhoneService onStartCommand notification=%b", notification != null);
        if (notification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("MicroPhoneService onDestroy");
        // the call notification shows again (showCallNotification) once the service is gone
        CallManager.getInstance().setMicroPhoneIntent(null);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
