/*
 * Shows a list of strings as a wheel that wraps around, and lets the user drag it to pick one.
 * Touch moves change scrollY. onDraw turns scrollY into a centre index plus a sub-item pixel
 * offset. On release, scrollY snaps to a whole multiple of the item height, and the listener is
 * told the selected index. setItems and setInitPosition both recompute scrollY from initPosition,
 * so either may be called first. Item height comes only from the text size, and the measured
 * height is five item heights: with 20 px text that is 48 px per item and 240 px in all.
 */
package com.jaltalin.linkus.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.daren.ring.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping wheel picker: its items stand in a column that wraps around; dragging turns it and,
 * on release, it settles with one item in the centre, the selected one, drawn larger and darker
 * between two lines.
 */
public class LoopView extends View {
    /**
     * Rows shown at once. onMeasure sizes the view for this many, and onDraw centres the selection
     * among them.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Never null: setItems swaps a null list for an empty one, so the isEmpty checks are enough.
     */
    private List<String> items = new ArrayList<>();
    private OnLoopScrollListener listener;
    /** Scroll offset in pixels; item i is centred when it equals i * item height. */
    private float scrollY = 0;
    /**
     * The y of the last touch event, so each move adds only the distance since the previous event.
     */
    private float lastTouchY;
    private int initPosition = 0;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = getResources().getDimension(R.dimen.widget_loop_text_size);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.widget_loop_text));
        centerPaint.setTextSize(textSize * 1.2f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.widget_loop_text_center));
        linePaint.setColor(ContextCompat.getColor(context, R.color.widget_divider));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // Re-centres the remembered initial position on the new list. The index is wrapped only
        // when read, so a position past the end still lands on an item.
        scrollY = initPosition * itemHeight();
        invalidate();
    }

    /**
     * Centres the item at this position.
     */
    public void setInitPosition(int position) {
        this.initPosition = position;
        scrollY = position * itemHeight();
        invalidate();
    }

    public void setOnItemScrollListener(OnLoopScrollListener listener) {
        this.listener = listener;
    }

    /**
     * The text of the centred item ("" without items).
     */
    public String getSelectedItemValue() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(getSelectedIndex());
    }

    private int getSelectedIndex() {
        int index = Math.round(scrollY / itemHeight());
        // floorMod keeps the index in range for negative or wrapped scrolls: scrollY -50 with 48
        // px items rounds to -1, which is item 4 of 5. Callers check for items first, since a zero
        // size would throw.
        return Math.floorMod(index, items.size());
    }

    private float itemHeight() {
        // Each row is 2.4 text heights, which leaves room for the larger centre text.
        return textPaint.getTextSize() * 2.4f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        // scrollY 70 with 48 px items gives centre item 1 and offset 22, so every row is drawn 22
        // px above its resting place.
        int center = Math.round(scrollY / itemHeight);
        float offset = scrollY - center * itemHeight;
        // Runs from -3 to 3, one row beyond the visible five on each side, so rows sliding in at
        // the edges are drawn before they show.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = items.get(Math.floorMod(center + i, items.size()));
            float y = centerY + i * itemHeight - offset;
            Paint paint = i == 0 ? centerPaint : textPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent puts the middle of
            // the glyphs on y rather than the baseline.
            canvas.drawText(text, getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes y smaller and scrollY larger, which brings later
                // items to the centre.
                scrollY += lastTouchY - event.getY();
                lastTouchY = event.getY();
                invalidate();
                if (listener != null) {
                    // Java's % keeps the sign of scrollY, so the in-item offset is negative after
                    // scrolling above the start.
                    listener.onScroll(this, (int) scrollY, (int) (scrollY % itemHeight()), firstItemIndex());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item.
                scrollY = Math.round(scrollY / itemHeight()) * itemHeight();
                invalidate();
                if (listener != null && !items.isEmpty()) {
                    // The offset argument is 0 because scrollY has just been snapped to an item
                    // boundary.
                    listener.onScrollFinished(this, getSelectedIndex(), (int) scrollY, 0, firstItemIndex());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int firstItemIndex() {
        if (items.isEmpty()) {
            return 0;
        }
        // The top row is two above the centre, wrapped: centre 0 of 5 items gives top index 3.
        return Math.floorMod(Math.round(scrollY / itemHeight()) - VISIBLE_ITEMS / 2, items.size());
    }
}
