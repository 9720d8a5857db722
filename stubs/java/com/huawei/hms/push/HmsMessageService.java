package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for HMS Push Kit's com.huawei.hms.push.HmsMessageService (com.huawei.hms:push, not
 * served here; Huawei's push server can't be reached). The app's subclass is found, as HMS finds
 * it, by the manifest service that handles "com.huawei.push.action.MESSAGING_EVENT"; it is
 * created, given the application context and handed the message, then destroyed.
 * {@link #deliver} is the stand-in's entry point for a data message that Huawei would push.
 */
public class HmsMessageService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    /** Called for each data message that reaches this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when HMS issues a new token for this app. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands a data message (the payload string, as Huawei would push it) to the app's HMS
     * messaging service. Returns false when the app declares no such service.
     */
    public static boolean deliver(Context context, String data) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        HmsMessageService service;
        try {
            service = (HmsMessageService) Class.forName(services.get(0).serviceInfo.name, true,
                    appContext.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create " + services.get(0).serviceInfo.name, e);
        }
        service.attachBaseContext(appContext);
        service.onCreate();
        try {
            service.onMessageReceived(new RemoteMessage(data));
        } finally {
            service.onDestroy();
        }
        return true;
    }
}
