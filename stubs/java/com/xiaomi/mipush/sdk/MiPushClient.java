package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi Push's com.xiaomi.mipush.sdk.MiPushClient (not served here): registerPush
 * registers the app and reports the "register" command to the app's PushMessageReceiver
 * (onCommandResult, onReceiveRegisterResult), as the SDK does: result 0 with this install's
 * registration id (generated at random the first time, then kept in the app's preferences), or an
 * error when the app id or key is empty. (The tree's own caller of this, the Xiaomi channel of
 * app.push, is not in the first commit.)
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "com.xiaomi.mipush.sdk";
    private static final String KEY_REG_ID = "reg_id";
    private static final long ERROR_INVALID_PAYLOAD = 70000003L;

    public static void registerPush(Context context, String appId, String appKey) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            PushMessageReceiver.deliverCommand(appContext, new MiPushCommandMessage(COMMAND_REGISTER,
                    Collections.emptyList(), ERROR_INVALID_PAYLOAD, "app id or app key is empty"));
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId;
        synchronized (MiPushClient.class) {
            regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REG_ID, regId).apply();
            }
        }
        PushMessageReceiver.deliverCommand(appContext, new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), 0L, null));
    }
}
