package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorMessageService (com.hihonor.mcs:push, not
 * served here; Honor's push server can't be reached). The app's subclass is found, as the SDK finds
 * it, by the manifest service that handles "com.hihonor.push.action.MESSAGING_EVENT"; it is
 * created, given the application context and handed a message or a new token, then destroyed.
 * {@link #deliver} is the stand-in's entry point for a data message that Honor would push.
 */
public class HonorMessageService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";

    /** Called for each data message that reaches this app. */
    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    /** Called when Honor Push issues or renews this app's token. */
    public void onNewToken(String pushToken) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands a data message (the payload string, as Honor would push it) to the app's Honor
     * messaging service. Returns false when the app declares no such service.
     */
    public static boolean deliver(Context context, String data) {
        HonorPushDataMsg msg = new HonorPushDataMsg(data);
        return runService(context, service -> service.onMessageReceived(msg));
    }

    static boolean deliverToken(Context context, String token) {
        return runService(context, service -> service.onNewToken(token));
    }

    private interface Call {
        void on(HonorMessageService service);
    }

    private static boolean runService(Context context, Call call) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        HonorMessageService service;
        try {
            service = (HonorMessageService) Class.forName(services.get(0).serviceInfo.name, true,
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
