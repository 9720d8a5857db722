package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

/**
 * Stand-in for vivo Push's com.vivo.push.PushClient (not served here; vivo's push server can't be
 * reached). initialize readies the client; turnOnPush registers this install, hands its
 * registration id (generated at random the first time, then kept in the app's preferences) to the
 * app's OpenClientPushMessageReceiver (onReceiveRegId) and reports state 0; before initialize it
 * reports a non-zero state, as the SDK does.
 */
public class PushClient {

    private static final String PREFS = "com.vivo.push";
    private static final String KEY_REG_ID = "reg_id";
    private static final int STATE_NOT_INITIALIZED = 101;

    private static PushClient instance;

    private final Context context;
    private boolean initialized;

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

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(STATE_NOT_INITIALIZED);
            return;
        }
        OpenClientPushMessageReceiver.deliverRegId(context, getRegId());
        listener.onStateChanged(0);
    }

    /** This install's registration id, issued the first time it is asked for. */
    public synchronized String getRegId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        return regId;
    }
}
