package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * A red badge: either a small dot or a short text (a count, "New"). Hidden when it has nothing to
 * show.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.widget_badge_text));
        setBackgroundResource(R.drawable.widget_badge_bg);
    }

    /**
     * Shows the text in the badge; an empty text hides it.
     */
    public void setBadgeText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the badge as a dot without text.
     */
    public void showDotView(boolean show) {
        setText("");
        int size = getResources().getDimensionPixelSize(R.dimen.widget_badge_dot_size);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        } else {
            setMinWidth(size);
            setMinHeight(size);
        }
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
