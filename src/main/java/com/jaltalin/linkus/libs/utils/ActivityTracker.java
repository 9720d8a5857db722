package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.os.Build;

import java.util.Locale;

/**
 * The language the screens show, taken from the configuration of the activities as they are
 * created (track), else the default locale; plus the edition's branding flags.
 */
public class ActivityTracker {

    private static volatile Locale locale;

    /** Records the locale the new activity was created with. */
    public static void track(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
    }

    private static Locale current() {
        Locale l = locale;
        return l != null ? l : Locale.getDefault();
    }

    /** The language code, e.g. "en". */
    public static String getLanguage() {
        return current().getLanguage();
    }

    public static String getLocalLanguage() {
        return getLanguage();
    }

    public static String getCurrentLanguage() {
        return getLanguage();
    }

    /** Language and country, e.g. "en_US". */
    public static String getLocaleLanguage() {
        Locale l = current();
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }

    public static String getCountry() {
        return current().getCountry();
    }

    // ---- branding flags of this build (the branded international edition)

    /** True in a single-app build, whose notices name only this app. */
    public static boolean isSingleAppMode() {
        return false;
    }

    /** True when texts must leave out the brand name. */
    public static boolean shouldOmitBrand() {
        return false;
    }

    /** True when texts must not repeat the app name. */
    public static boolean shouldHideAppName() {
        return false;
    }
}
