/*
 * Keeps an end-side clear icon in step with focus, text and enabled state by recomputing it after
 * each focus change and text edit. A tap released over the icon's area empties the field. The icon
 * sits in the relative end compound-drawable slot, so the other three compound drawables set on
 * the view are kept.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * An edit text with a clear icon at its end: shown while the field has focus and text; a tap on
 * it empties the field.
 */
public class CleanAbleEditText extends AppCompatEditText {
    private final Drawable clearDrawable;

    public CleanAbleEditText(Context context) {
        this(context, null);
    }

    public CleanAbleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanAbleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.widget_clear);
        // setCompoundDrawablesRelative uses the bounds already set on each drawable, so the icon
        // is given its natural size here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // This takes the view's single focus-listener slot; a later setOnFocusChangeListener
        // replaces it, and the icon then no longer follows focus.
        setOnFocusChangeListener((v, hasFocus) -> updateClearIcon());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = isEnabled() && hasFocus() && !TextUtils.isEmpty(getText());
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Slot 2 is the end; start, top and bottom are passed back unchanged.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Identity check: the icon is in the end slot only while it is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == clearDrawable) {
            // Left edge of the icon measured from the view's left: a 300 px view with 16 px end
            // padding and a 24 px icon gives 260, so a release at x 260 or more clears.
            int iconStart = getWidth() - getPaddingEnd() - clearDrawable.getBounds().width();
            if (event.getX() >= iconStart) {
                // Clearing fires afterTextChanged, which hides the icon; returning true keeps the
                // release from reaching the text view.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
