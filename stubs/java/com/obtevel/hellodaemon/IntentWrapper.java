package com.obtevel.hellodaemon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.daren.ring.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HelloDaemon's IntentWrapper (com.xdandroid.hellodaemon, shipped by the app renamed
 * to com.obtevel.hellodaemon; no artifact matches it). whiteListMatters looks for the vendor
 * screens where the user lets the app start by itself and run in the background (Huawei, Xiaomi,
 * OPPO, vivo, Meizu); for each one this device has, it shows a dialog that explains why (the
 * reason given, or a default) and opens that screen on OK. Returns the screens it offered.
 */
public class IntentWrapper {

    private final Intent intent;
    private final int titleRes;
    private final int descRes;

    private IntentWrapper(Intent intent, int titleRes, int descRes) {
        this.intent = intent;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }

    private static List<IntentWrapper> candidates(String packageName) {
        List<IntentWrapper> list = new ArrayList<>();
        list.add(new IntentWrapper(new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
                R.string.hw_auto_start_title, R.string.hw_auto_start_desc));
        list.add(new IntentWrapper(new Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT),
                R.string.xm_god_title, R.string.xm_god_desc));
        list.add(new IntentWrapper(new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
                R.string.oppo_god_title, R.string.oppo_god_desc));
        list.add(new IntentWrapper(new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
                R.string.vivo_god_title, R.string.vivo_god_desc));
        list.add(new IntentWrapper(new Intent("com.meizu.safe.security.SHOW_APPSEC").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("packageName", packageName),
                R.string.mz_god_title, R.string.mz_god_desc));
        return list;
    }

    private boolean doesActivityExist(Activity activity) {
        return !activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static List<IntentWrapper> whiteListMatters(final Activity activity, String reason) {
        List<IntentWrapper> shown = new ArrayList<>();
        if (activity == null) {
            return shown;
        }
        if (reason == null) {
            reason = activity.getString(R.string.reason);
        }
        ApplicationInfo info = activity.getApplicationInfo();
        String appName = activity.getPackageManager().getApplicationLabel(info).toString();
        for (final IntentWrapper wrapper : candidates(activity.getPackageName())) {
            if (!wrapper.doesActivityExist(activity)) {
                continue;
            }
            shown.add(wrapper);
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(activity.getString(wrapper.titleRes, appName))
                    .setMessage(activity.getString(wrapper.descRes, reason, appName))
                    .setPositiveButton(R.string.sure, (dialog, which) -> wrapper.startActivitySafely(activity))
                    .show();
        }
        return shown;
    }

    private void startActivitySafely(Activity activity) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ignored) {
            // the vendor screen went away; nothing else to offer
        }
    }
}
