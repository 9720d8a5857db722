package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for HMS Push Kit's com.huawei.hms.aaid.HmsInstanceId (com.huawei.hms:push, not served
 * here; Huawei's servers can't be reached). getToken issues this install's push token for an app
 * id: generated at random the first time, then kept in the app's preferences. An empty app id or
 * scope is refused with ApiException, as HMS refuses it.
 */
public class HmsInstanceId {

    private static final int ARGUMENTS_INVALID = 907135000;
    private static final String PREFS = "com.huawei.hms.aaid";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ARGUMENTS_INVALID, "arguments invalid");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token_" + appId + "_" + scope;
        synchronized (HmsInstanceId.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = ("0" + UUID.randomUUID() + UUID.randomUUID()).replace("-", "");
                prefs.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
