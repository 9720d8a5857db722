package com.huawei.hms.push;

import android.content.Context;

import stubs.push.PushSdkService;

/**
 * Stand-in for HMS Push Kit's com.huawei.hms.push.HmsMessageService (com.huawei.hms:push, not
 * served here; Huawei's push server can't be reached). The app's subclass is found, as HMS finds
 * it, by the manifest service that handles "com.huawei.push.action.MESSAGING_EVENT"; it is
 * created, given the application context and handed the message, then destroyed.
 * {@link #deliver} is the stand-in's entry point for a data message that Huawei would push.
 */
public class HmsMessageService extends PushSdkService {

    static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    /** Called for each data message that reaches this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when HMS issues a new token for this app. */
    public void onNewToken(String token) {
    }

    /**
     * Hands a data message (the payload string, as Huawei would push it) to the app's HMS
     * messaging service. Returns false when the app declares no such service.
     */
    public static boolean deliver(Context context, String data) {
        return runService(context, ACTION_MESSAGING_EVENT, HmsMessageService.class, service -> service.onMessageReceived(new RemoteMessage(data)));
    }
}
