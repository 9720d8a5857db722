/*
 * Reads and writes typed settings in one private SharedPreferences file named after the package.
 * Every accessor goes through prefs(), which picks the context, records an application context on
 * first use if init was skipped, and opens the file. The many alias methods only forward to the
 * get and put pairs. Writes use apply(), so they land in memory at once and reach disk in the
 * background.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Calls that pass a Context use it; the
 * others use the application context given to init(Context) when the app starts. Getters return
 * the given default (or false / 0 / null) when the key was never written.
 */
public class PreferenceUtils {

    /**
     * Key of the device uuid, shared by getUuid and saveUuid.
     */
    private static final String UUID_KEY = "uuid";
    /**
     * Set by init or by the first prefs call that gets a context; the overloads without a Context
     * depend on it.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Holds the application context so no activity is kept alive, and falls back to the given
        // context when there is none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application context given to init, or null before it. */
    static Context appContext() {
        return appContext;
    }

    private static SharedPreferences prefs(Context context) {
        // An explicit context wins over the stored one.
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            // A call without a context before any context was ever seen fails here with a clear
            // message instead of a NullPointerException.
            throw new IllegalStateException("PreferenceUtils.init(Context) has not been called");
        }
        // The first call with a context also serves as init: getInt(activity, "x") before init
        // stores the application context, so a later getInt("x", 0) works.
        if (appContext == null) {
            init(ctx);
        }
        // The name depends only on the package, so every context opens the same file: package p
        // gives p_preferences.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ---- presence

    public static boolean contains(String key) {
        // A null context means the stored application context is used.
        return prefs(null).contains(key);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean hasKey(String key) {
        return contains(key);
    }

    public static void remove(String key) {
        // The removal is visible to reads at once, even before the write reaches disk.
        prefs(null).edit().remove(key).apply();
    }

    // ---- boolean

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(null, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, boolean value) {
        putBoolean(null, key, value);
    }

    // ---- int

    public static int getInt(String key, int defValue) {
        return getInt(null, key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type, and
     * the same holds for each typed getter here.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static int getIntOrDefault(String key, int defValue) {
        return getInt(null, key, defValue);
    }

    public static void putInt(String key, int value) {
        putInt(null, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        putInt(null, key, value);
    }

    // ---- long

    public static long getLong(Context context, String key) {
        // No overload takes a default; a missing key reads as 0.
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // ---- float

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0f);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static float getFloatOrDefault(Context context, String key, float defValue) {
        return getFloat(context, key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    // ---- String

    public static String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        // With a null default, a missing key gives null.
        return prefs(context).getString(key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String readString(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String getValue(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public static void putString(String key, String value) {
        putString(null, key, value);
    }

    public static void putString(Context context, String key, String value) {
        // Passing a null value removes the key, as SharedPreferences.Editor does.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putStringPref(String key, String value) {
        putString(null, key, value);
    }

    public static void putStringPref(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putValue(String key, String value) {
        putString(null, key, value);
    }

    public static void saveString(String key, String value) {
        putString(null, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }

    // ---- device uuid

    public static String getUuid() {
        // Null until saveUuid has run. With no Context here, it needs init or an earlier call that
        // passed one.
        return getString(null, UUID_KEY, null);
    }

    public static void saveUuid(Context context, String uuid) {
        putString(context, UUID_KEY, uuid);
    }
}
