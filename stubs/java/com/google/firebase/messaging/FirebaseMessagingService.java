package com.google.firebase.messaging;

import android.content.Context;

import java.util.Map;

import stubs.push.PushSdkService;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService
 * (firebase-messaging; FCM's servers can't be reached here). The app's subclass is found, as the
 * library finds it, by the manifest service that handles "com.google.firebase.MESSAGING_EVENT";
 * it is created, given the application context and told about a message or a new token, then
 * destroyed. {@link #deliver} is the stand-in's entry point for a message that FCM would push.
 */
public class FirebaseMessagingService extends PushSdkService {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each message that reaches this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when FCM issues a new token for this install. */
    public void onNewToken(String token) {
    }

    /**
     * Hands a data message (as FCM would push it) to the app's messaging service. Returns false
     * when the app declares no such service.
     */
    public static boolean deliver(Context context, Map<String, String> data) {
        RemoteMessage message = new RemoteMessage(data);
        return runService(context, ACTION_MESSAGING_EVENT, FirebaseMessagingService.class, service -> service.onMessageReceived(message));
    }

    static boolean deliverToken(Context context, String token) {
        return runService(context, ACTION_MESSAGING_EVENT, FirebaseMessagingService.class, service -> service.onNewToken(token));
    }
}
