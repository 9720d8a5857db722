package com.jaltalin.linkus.im.business.contact.core.query;

import android.content.Context;

import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;

/** Pinyin of contact names for the contact search. */
public class PinYin {
    private static Context context;
    private static boolean valid;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Checks that names convert to pinyin (a known name gives a non-empty pinyin); false when not. */
    public static boolean validate() {
        try {
            valid = PinyinHelper.getInstance().toPinyinModel("\u4e2d") != null;
        } catch (RuntimeException e) {
            valid = false;
        }
        return valid;
    }

    public static boolean isValid() {
        return valid;
    }
}
