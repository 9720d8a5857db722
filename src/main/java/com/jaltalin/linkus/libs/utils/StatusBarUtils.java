package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon style. "Dark" and "light" name the icons' background: dark-mode
 * screens get light icons, light screens dark icons.
 */
public class StatusBarUtils {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour by a black overlay of that
     * opacity.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha);
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - Math.min(alpha, 255) / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5),
                (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
    }

    private static void setLightIcons(Activity activity, boolean lightIcons) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightIcons) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Dark-mode screen: light icons. */
    public static void setDarkMode(Activity activity) {
        setLightIcons(activity, true);
    }

    /** Light screen: dark icons. */
    public static void setLightMode(Activity activity) {
        setLightIcons(activity, false);
    }

    /** Light icons, for a dark or coloured status bar. */
    public static void setLightStatusBar(Activity activity) {
        setLightIcons(activity, true);
    }

    /** Dark icons, for a light status bar. */
    public static void setDarkStatusBar(Activity activity) {
        setLightIcons(activity, false);
    }

    /** Light icons over the coloured status bar. */
    public static void applyColoredStyle(Activity activity) {
        setLightIcons(activity, true);
    }

    /** The default light status bar with dark icons. */
    public static void applyDefaultStyle(Activity activity) {
        setLightIcons(activity, false);
    }

    /**
     * The call screens' style: the content is drawn behind a transparent status bar with light
     * icons.
     */
    public static void setStatusBarStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyStatusBar(Activity activity) {
        setStatusBarStyle(activity);
    }
}
