/*
 * Draws a line in the divider colour across the full width after the text has been drawn, so the
 * line sits on top of the view's own content.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * A text row with a one-pixel divider drawn along its bottom edge.
 */
public class DividerTextView extends AppCompatTextView {
    private final Paint paint = new Paint();

    public DividerTextView(Context context) {
        // Passing null attrs routes through the two-argument constructor, so the paint is set up
        // in one place.
        this(context, null);
    }

    public DividerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.widget_divider));
        // The stroke width is in pixels, not dp, so the line stays one pixel thick at every
        // density.
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height minus one is the last pixel row inside the view; a 48 px tall row draws its line
        // at y = 47.
        float y = getHeight() - 1;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
