package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * An image button that dims while pressed and, when disabled, is tinted with its disable colour.
 */
public class ClickImageView extends AppCompatImageView {
    private int disableColor = 0;

    public ClickImageView(Context context) {
        this(context, null);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * @param colorRes a colour resource tinting the image while the view is disabled
     */
    public void setDisableColor(int colorRes) {
        this.disableColor = ContextCompat.getColor(getContext(), colorRes);
        applyState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyState();
    }

    private void applyState() {
        if (!isEnabled() && disableColor != 0) {
            setColorFilter(disableColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
        setImageAlpha(isEnabled() && isPressed() ? 0x80 : 0xFF);
    }
}
