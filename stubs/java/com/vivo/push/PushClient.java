package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

/**
 * Stand-in for vivo Push's com.vivo.push.PushClient (not served here): turnOnPush registers the
 * app, tells the listener (state 0) and hands this install's registration id (generated at random
 * the first time, then kept in the app's preferences) to the app's OpenClientPushMessageReceiver
 * (onReceiveRegId), as the SDK does. (The tree's own caller of this, the vivo channel of app.push,
 * is not in the first commit.)
 */
public class PushClient {

    private static final String PREFS = "com.vivo.push";
    private static final String KEY_REG_ID = "reg_id";
    private static PushClient instance;

    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PushClient(appContext);
        }
        return instance;
    }

    public void turnOnPush(IPushActionListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId;
        synchronized (this) {
            regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REG_ID, regId).apply();
            }
        }
        if (listener != null) {
            listener.onStateChanged(0);
        }
        OpenClientPushMessageReceiver.deliverRegId(context, regId);
    }
}
