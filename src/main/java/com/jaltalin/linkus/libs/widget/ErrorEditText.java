/*
 * Adds no behaviour of its own: each constructor hands its arguments straight to
 * AppCompatEditText.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password field of the settings screen.
 */
public class ErrorEditText extends AppCompatEditText {

    public ErrorEditText(Context context) {
        super(context);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets a style attribute given by a layout or subclass reach the base class unchanged.
     */
    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
