package com.jaltalin.linkus.libs.widget.alphalistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * The bubble beside the SideBar that shows, in large type, the letter the finger is on, at the
 * height of the finger.
 */
public class QuickSideBarTipsView extends FrameLayout {
    private final TextView bubble;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackgroundResource(R.drawable.widget_sidebar_tip_bg);
        bubble.setTextColor(ContextCompat.getColor(context, R.color.widget_sidebar_tip_text));
        bubble.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.widget_sidebar_tip_text_size));
        int size = getResources().getDimensionPixelSize(R.dimen.widget_sidebar_tip_size);
        addView(bubble, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * Shows the letter with the bubble centred on y (clamped inside this view).
     */
    public void showTip(String letter, float y) {
        bubble.setText(letter);
        float top = y - bubble.getLayoutParams().height / 2f;
        float max = getHeight() - bubble.getLayoutParams().height;
        bubble.setTranslationY(Math.max(0, Math.min(top, Math.max(0, max))));
    }
}
