package com.jaltalin.linkus.libs.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Usage tracking (Firebase Analytics).
 */
public class TrackingUtils {

    /** Turns the collection of analytics events on or off for this install. */
    public static void init(Context context, boolean enabled) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }
}
