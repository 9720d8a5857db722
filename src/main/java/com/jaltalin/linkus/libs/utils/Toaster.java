/*
 * Shows toasts through the application context from PreferenceUtils, posting the work to the main
 * thread when called from any other thread. Gravity, offsets and duration are shared static
 * settings read at each show call, so a change affects only later toasts. Nothing is shown while
 * the context or the text is null.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows toasts from any thread. The position and duration set beforehand apply to the toasts
 * shown after (set the position, then show). The application context is the one
 * PreferenceUtils.init received at start-up.
 */
public class Toaster {

    /**
     * Lets background threads hand toast creation to the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * By default, toasts appear at the bottom centre, 240 px above the bottom edge.
     */
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset;
    private static int yOffset = 240;
    private static int duration = Toast.LENGTH_SHORT;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        Toaster.gravity = gravity;
        Toaster.xOffset = xOffset;
        Toaster.yOffset = yOffset;
    }

    public static void setGravityNoOffset(int gravity) {
        setGravity(gravity, 0, 0);
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void setDuration(int duration) {
        Toaster.duration = duration;
    }

    /**
     * With no context yet, the toast is silently dropped and the string is never looked up.
     */
    public static void show(int textRes) {
        Context context = PreferenceUtils.appContext();
        if (context != null) {
            showText(context.getString(textRes));
        }
    }

    public static void showText(final String text) {
        final Context context = PreferenceUtils.appContext();
        if (context == null || text == null) {
            return;
        }
        // The settings are copied now, so a setGravity call made before a posted toast runs does
        // not change it.
        final int g = gravity;
        final int x = xOffset;
        final int y = yOffset;
        final int d = duration;
        Runnable show = () -> {
            Toast toast = Toast.makeText(context, text, d);
            toast.setGravity(g, x, y);
            toast.show();
        };
        // On the main thread the toast is shown at once; on any other thread it runs after the
        // work already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    /**
     * Shows the text the same way as show, with the same position and duration.
     */
    public static void showSuccess(int textRes) {
        show(textRes);
    }

    public static void showError(int textRes) {
        show(textRes);
    }
}
