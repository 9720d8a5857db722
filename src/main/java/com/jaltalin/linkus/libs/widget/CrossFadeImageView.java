package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The dial button image, which can fade over to an alternate image; getAltSrcAlpha tells how far
 * the alternate image is shown (0 none, 1 fully).
 */
public class CrossFadeImageView extends AppCompatImageView {
    private float altSrcAlpha = 0f;

    public CrossFadeImageView(Context context) {
        super(context);
    }

    public CrossFadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAltSrcAlpha() {
        return altSrcAlpha;
    }
}
