package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search field: an edit text with a clear icon (see CleanAbleEditText).
 */
public class ClearEditText extends CleanAbleEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
