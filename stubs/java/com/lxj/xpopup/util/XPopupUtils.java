// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class com.lxj.xpopup.util.XPopupUtils:
// dp to pixel conversion and finding the Activity behind a Context.
package com.lxj.xpopup.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class XPopupUtils {
    private XPopupUtils() {
    }

    /** dp to pixels for the context's screen density, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** The Activity a context belongs to, or null. */
    public static Activity context2Activity(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }
}
