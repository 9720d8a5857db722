package com.hihonor.push.sdk;

import android.content.Context;

import stubs.push.PushSdkService;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorMessageService (com.hihonor.mcs:push, not
 * served here; Honor's push server can't be reached). The app's subclass is found, as the SDK finds
 * it, by the manifest service that handles "com.hihonor.push.action.MESSAGING_EVENT"; it is
 * created, given the application context and handed a message or a new token, then destroyed.
 * {@link #deliver} is the stand-in's entry point for a data message that Honor would push.
 */
public class HonorMessageService extends PushSdkService {

    static final String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";

    /** Called for each data message that reaches this app. */
    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    /** Called when Honor Push issues or renews this app's token. */
    public void onNewToken(String pushToken) {
    }

    /**
     * Hands a data message (the payload string, as Honor would push it) to the app's Honor
     * messaging service. Returns false when the app declares no such service.
     */
    public static boolean deliver(Context context, String data) {
        HonorPushDataMsg msg = new HonorPushDataMsg(data);
        return runService(context, ACTION_MESSAGING_EVENT, HonorMessageService.class, service -> service.onMessageReceived(msg));
    }

    static boolean deliverToken(Context context, String token) {
        return runService(context, ACTION_MESSAGING_EVENT, HonorMessageService.class, service -> service.onNewToken(token));
    }
}
