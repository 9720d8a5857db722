package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics;
 * it uploads to Google, which can't be reached here). Each logged event is appended, one line per
 * event (time, name, parameters), to {@code <files dir>/firebase_analytics/events.log} instead.
 * As in Firebase, collection can be switched off, and that choice persists across app sessions.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context context;

    private boolean collectionEnabled;

    private FirebaseAnalytics(Context context) {
        this.context = context;
        this.collectionEnabled = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE)
                .getBoolean("collection_enabled", true);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE).edit()
                .putBoolean("collection_enabled", enabled).apply();
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append(System.currentTimeMillis()).append(' ').append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        line.append('\n');
        synchronized (this) {
            File dir = new File(context.getFilesDir(), "firebase_analytics");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (OutputStream out = new FileOutputStream(new File(dir, "events.log"), true)) {
                out.write(line.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // analytics never disturbs the app
            }
        }
    }
}
