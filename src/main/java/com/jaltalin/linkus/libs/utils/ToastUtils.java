/*
 * Shows toasts through Toaster at fixed screen positions. Each method sets the gravity, and in one
 * case the duration, immediately before showing. The int variants pass their value to
 * Toaster.show, and the String variants pass text to Toaster.showText.
 */
package com.jaltalin.linkus.libs.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;


/**
 * 一般先设置好显示的位置,然后再显示
 */
public class ToastUtils {

    @SuppressLint("ShowToast")
    public static void showBottomToast(int msg) {
        // Bottom toasts are centred horizontally, with a y offset of 240 from the bottom edge.
        int yMargin = 240;
        Toaster.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yMargin);
        Toaster.show(msg);
    }

    @SuppressLint("ShowToast")
    public static void showBottomMessage(int msg) {
        int yMargin = 240;
        Toaster.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yMargin);
        Toaster.show(msg);
    }

    @SuppressLint("ShowToast")
    public static void showBottomToastText(String msg) {
        int yMargin = 240;
        Toaster.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yMargin);
        Toaster.showText(msg);
    }

    @SuppressLint("ShowToast")
    public static void showCenterToast(int msg) {
        // Centred toasts use zero offsets on both axes.
        Toaster.setGravity(Gravity.CENTER, 0, 0);
        Toaster.show(msg);
    }

    @SuppressLint("ShowToast")
    public static void showCenterToastText(String msg) {
        Toaster.setGravity(Gravity.CENTER, 0, 0);
        Toaster.showText(msg);
    }

    @SuppressLint("ShowToast")
    public static void showCenterToastWithDuration(int text, int duration) {
        // The duration is set before the gravity and the show call, and the gravity here carries
        // no offsets.
        Toaster.setDuration(duration);
        Toaster.setGravityNoOffset(Gravity.CENTER);
        Toaster.show(text);
    }
}
