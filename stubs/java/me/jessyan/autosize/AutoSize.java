/*
 * Scales each new Activity's display density, and the application's, so the screen is
 * design_width_in_dp wide. checkAndInit reads that width once per Application, records the system
 * density values, and registers the lifecycle callback that adapts or, for CancelAdapt activities,
 * restores them.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSize (me.jessyan:autosize, not served
 * here). checkAndInit reads the design width from the manifest's
 * {@code <meta-data android:name="design_width_in_dp">} (required, as in the library) and then, for
 * every Activity created, scales the density of its resources (and the application's) so that the
 * screen is that many dp wide; an Activity implementing CancelAdapt gets the system density back.
 */
public final class AutoSize {

    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";

    private static volatile Application initialized;
    private static int designWidthInDp;
    private static float systemDensity;
    private static int systemDensityDpi;
    private static float systemScaledDensity;

    private AutoSize() {
    }

    public static void checkAndInit(Application application) {
        if (initialized == application) {
            return;
        }
        synchronized (AutoSize.class) {
            if (initialized == application) {
                return;
            }
            designWidthInDp = readDesignWidth(application);
            if (designWidthInDp <= 0) {
                throw new IllegalArgumentException("you must set " + KEY_DESIGN_WIDTH_IN_DP + " in your AndroidManifest file");
            }
            DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
            systemDensity = system.density;
            systemDensityDpi = system.densityDpi;
            systemScaledDensity = system.scaledDensity;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity instanceof CancelAdapt) {
                        cancelAdapt(activity);
                        cancelAdapt(activity.getApplication());
                    } else {
                        adapt(activity);
                        adapt(activity.getApplication());
                    }
                }

                // Nothing is re-applied here when an Activity starts, unlike AndroidAutoSize,
                // which applies the adaptation again in onActivityStarted.
                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            initialized = application;
        }
    }

    private static int readDesignWidth(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt(KEY_DESIGN_WIDTH_IN_DP, 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void adapt(android.content.Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.widthPixels * 1.0f / designWidthInDp;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * (systemScaledDensity / systemDensity);
    }

    private static void cancelAdapt(android.content.Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.density = systemDensity;
        metrics.densityDpi = systemDensityDpi;
        metrics.scaledDensity = systemScaledDensity;
    }
}
