/*
 * Converts between dp, sp and px and reads the screen size, with every helper taking its display
 * metrics from metrics(), which falls back to the system resources when the context is null.
 * setMargins applies dpToPx to each margin, and measureTextHeight lays out text the way the given
 * TextView would and returns the resulting height.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen size and dp / sp / px conversions. The forms without a Context use the system
 * display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        // A null context uses the system display metrics, which the Context-free forms such as
        // dp2px(float) and px2dp rely on.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by density, and the result is rounded. For example, 10 dp at
        // density 2.625 gives 26.25, which rounds to 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int px2dp(float px) {
        // This is the inverse of dpToPx, rounded. For example, 27 px at density 2.625 gives 10.29,
        // which rounds to 10 dp.
        return Math.round(px / metrics(null).density);
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dpToPx, the result is not rounded, because callers may pass it as a float text
        // size.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Sets the view's margins, given in dp. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params, or with params that carry no margins, is left unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            Context context = view.getContext();
            ((ViewGroup.MarginLayoutParams) params).setMargins(dpToPx(context, left), dpToPx(context, top),
                    dpToPx(context, right), dpToPx(context, bottom));
            // Setting the params back asks the view for a new layout, so the changed margins take
            // effect.
            view.setLayoutParams(params);
        }
    }

    /** The height in px the text takes in the TextView's paint when wrapped at width px. */
    public static int measureTextHeight(TextView textView, String text, int width) {
        // A null text is measured as empty.
        String content = text == null ? "" : text;
        // A negative width is clamped to 0. The line spacing and font padding are copied from the
        // TextView so the measured height matches its rendering.
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), textView.getPaint(), Math.max(0, width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getHeight();
    }
}
