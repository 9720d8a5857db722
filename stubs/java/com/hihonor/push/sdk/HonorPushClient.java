package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushClient (com.hihonor.mcs:push, not served
 * here; Honor's push server can't be reached). init readies the client; getPushToken answers this
 * install's token (generated at random the first time, then kept in the app's preferences), or
 * fails before init, as the SDK does.
 */
public class HonorPushClient {

    private static final String PREFS = "com.hihonor.push";
    private static final String KEY_TOKEN = "token";
    private static final int ERROR_NOT_INITIALIZED = 8002001;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, boolean isAutoInitEnabled) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        String token;
        synchronized (this) {
            if (context == null) {
                token = null;
            } else {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                token = prefs.getString(KEY_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_TOKEN, token).apply();
                }
            }
        }
        if (token == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "push client is not initialised");
            return;
        }
        callback.onSuccess(token);
    }
}
