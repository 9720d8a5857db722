/*
 * Wraps Android calls whose signatures changed at API 33 (TIRAMISU). Each method checks
 * Build.VERSION.SDK_INT once, then calls either the newer typed or flag-taking form or the older
 * form, and keeps no state between calls. setAlgorithmicDarkening adds a third tier that does
 * nothing below API 29 (Q).
 */
package com.jaltalin.linkus.libs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebSettings;

import java.io.Serializable;

public class CompatUtils {

    public static <T extends Parcelable> T getParcelableExtraCompat(Intent intent, String name, Class<T> clazz) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(name, clazz) :
                intent.getParcelableExtra(name);
    }

    /**
     * Below API 33 the cast to T is unchecked because of erasure, so a stored value of another
     * type only fails with ClassCastException where the caller uses the result. The same holds for
     * getSerializableExtraCompat.
     */
    public static <T extends Serializable> T getSerializableCompat(Bundle bundle, String key, Class<T> clazz) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? bundle.getSerializable(key, clazz) :
                (T) bundle.getSerializable(key);
    }

    public static <T extends Serializable> T getSerializableExtraCompat(Intent intent, String name, Class<T> clazz) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getSerializableExtra(name, clazz) :
                (T) intent.getSerializableExtra(name);
    }

    public static void registerReceiverCompat(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag is passed explicitly, and here it is always
            // RECEIVER_EXPORTED; older releases take no flag at all.
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    public static ResolveInfo resolveActivityCompat(Context context, Intent intent, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? context.getPackageManager().resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags))
                : context.getPackageManager().resolveActivity(intent, flags);
    }

    public static void setAlgorithmicDarkening(WebSettings settings, boolean allowed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings.setAlgorithmicDarkeningAllowed(allowed);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 to 32 the boolean maps to the FORCE_DARK_ON or FORCE_DARK_OFF constant.
            settings.setForceDark(allowed ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
    }
}
