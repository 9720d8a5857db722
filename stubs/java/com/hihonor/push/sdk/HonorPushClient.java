package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushClient (com.hihonor.mcs:push, not
 * served here): the registration call of the SDK. init with auto-init on issues this install's push
 * token (generated at random the first time, then kept in the app's preferences) and hands it to
 * the app's HonorMessageService (onNewToken), as the SDK does after it registers. (The tree's own
 * caller of this, the Honor channel of app.push, is not in the first commit.)
 */
public class HonorPushClient {

    private static final String PREFS = "com.hihonor.push.sdk";
    private static final String KEY_TOKEN = "token";
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean isAutoInitEnabled) {
        if (!isAutoInitEnabled) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        HonorMessageService.deliverToken(appContext, token);
    }
}
