/*
 * Rebuilds the background whenever the enabled state changes. updateBackground creates a fresh
 * rounded GradientDrawable and picks the enabled or disabled colour from isEnabled().
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * A button with round corners: blue when enabled, grey when disabled.
 */
public class RoundCornerButton extends AppCompatButton {

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setTextColor(ContextCompat.getColor(context, R.color.widget_button_text));
        // Sets the first background from the state the super constructor left, replacing any
        // background from the layout.
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super first makes isEnabled() return the new state before the colour is picked.
        super.setEnabled(enabled);
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.widget_button_radius));
        background.setColor(ContextCompat.getColor(getContext(),
                isEnabled() ? R.color.widget_button_enabled : R.color.widget_button_disabled));
        setBackground(background);
    }
}
