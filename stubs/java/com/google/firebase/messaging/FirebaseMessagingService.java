package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService
 * (firebase-messaging; FCM's servers can't be reached here). The app's subclass is found, as the
 * library finds it, by the manifest service that handles "com.google.firebase.MESSAGING_EVENT";
 * it is created, given the application context and told about a message or a new token, then
 * destroyed. {@link #deliver} is the stand-in's entry point for a message that FCM would push.
 */
public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each message that reaches this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when FCM issues a new token for this install. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands a data message (as FCM would push it) to the app's messaging service. Returns false
     * when the app declares no such service.
     */
    public static boolean deliver(Context context, Map<String, String> data) {
        RemoteMessage message = new RemoteMessage(data);
        return runService(context, service -> service.onMessageReceived(message));
    }

    static boolean deliverToken(Context context, String token) {
        return runService(context, service -> service.onNewToken(token));
    }

    private interface Call {
        void on(FirebaseMessagingService service);
    }

    private static boolean runService(Context context, Call call) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name, true,
                    appContext.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create " + services.get(0).serviceInfo.name, e);
        }
        service.attachBaseContext(appContext);
        service.onCreate();
        try {
            call.on(service);
        } finally {
            service.onDestroy();
        }
        return true;
    }
}
