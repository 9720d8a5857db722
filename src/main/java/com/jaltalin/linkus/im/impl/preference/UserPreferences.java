/*
 * Saves and restores the SDK's status bar notification config as one JSON string in a private
 * shared-preferences file. setStatusConfig copies nine fields and stores the entrance activity by
 * its class name. getStatusConfig reads those fields back into a fresh config and resolves that
 * name with reflection.
 */
package com.jaltalin.linkus.im.impl.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/** IM settings kept in shared preferences. */
public class UserPreferences {
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";

    private static SharedPreferences prefs(Context context) {
        // Every read and write goes through this one file name.
        return context.getSharedPreferences("im_user_preferences", Context.MODE_PRIVATE);
    }

    /** The saved status bar notification config; null when none was saved. */
    @SuppressWarnings("unchecked")
    public static StatusBarNotificationConfig getStatusConfig(Context context) {
        String json = prefs(context).getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // Nothing saved yet, or an empty string, means null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            String entrance = o.getString("notificationEntrance");
            if (!TextUtils.isEmpty(entrance)) {
                // The stored class name is loaded back. An unknown name throws, and the catch
                // below makes the whole read return null.
                config.notificationEntrance = (Class<? extends android.app.Activity>) Class.forName(entrance);
            }
            // fastjson's getIntValue and getBooleanValue give 0 and false for missing keys, so a
            // key absent from the stored JSON loads as 0 or false.
            config.notificationSmallIconId = o.getIntValue("notificationSmallIconId");
            config.notificationColor = o.getIntValue("notificationColor");
            config.ledARGB = o.getIntValue("ledARGB");
            config.ledOnMs = o.getIntValue("ledOnMs");
            config.ledOffMs = o.getIntValue("ledOffMs");
            config.showBadge = o.getBooleanValue("showBadge");
            config.ring = o.getBooleanValue("ring");
            config.vibrate = o.getBooleanValue("vibrate");
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setStatusConfig(Context context, StatusBarNotificationConfig config) {
        JSONObject o = new JSONObject();
        // Only the class name is stored, and null when no entrance is set.
        o.put("notificationEntrance", config.notificationEntrance == null ? null : config.notificationEntrance.getName());
        o.put("notificationSmallIconId", config.notificationSmallIconId);
        o.put("notificationColor", config.notificationColor);
        o.put("ledARGB", config.ledARGB);
        o.put("ledOnMs", config.ledOnMs);
        o.put("ledOffMs", config.ledOffMs);
        o.put("showBadge", config.showBadge);
        o.put("ring", config.ring);
        o.put("vibrate", config.vibrate);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs(context).edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, o.toJSONString()).apply();
    }
}
