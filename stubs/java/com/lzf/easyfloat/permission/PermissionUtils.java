package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

/**
 * Stand-in for EasyFloat's PermissionUtils (com.lzf.easyfloat): opens the system page where the
 * user lets this app draw over other apps, and when the activity is back tells whether the
 * permission is now granted.
 */
public class PermissionUtils {

    public static void requestPermission(Activity activity, OnPermissionResult result) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    left = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    result.permissionResult(Settings.canDrawOverlays(activity));
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        // Only the generic overlay-permission settings page is opened in this stub, unlike
        // EasyFloat, which opens manufacturer-specific permission pages on some ROMs.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
