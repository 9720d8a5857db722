/*
 * Reads screen sizes from the system display metrics, so no Context is needed.
 */
package com.jaltalin.linkus.im.common.util.sys;

import android.content.res.Resources;

/** Screen sizes of the device. */
public class ScreenUtil {

    public static int dip2px(float dipValue) {
        // Adding 0.5 rounds to the nearest pixel: 10 dip at density 2.75 gives 27.5, then 28.
        return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
