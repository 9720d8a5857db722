/*
 * Draws the scanner viewfinder and keeps it moving. Each onDraw recomputes a centred square from
 * the view size, dims the four bands around it, draws eight corner bars and moves the scan line
 * one step. It then schedules the next redraw of just the square 20 ms later, so the animation
 * runs for as long as the view keeps drawing. drawViewfinder puts the line back at the top.
 */
package com.jaltalin.linkus.zxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's viewfinder, drawn over the camera preview: the preview is dimmed outside a
 * central square, which has corner marks and a scan line moving down it.
 */
public class ErcodeScanView extends View {
    /**
     * Time between scan-line frames, which sets how fast the line moves.
     */
    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF2E7CF6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * How far the scan line is below the top of the square, in pixels. It runs from 0 to just
     * under the square's side.
     */
    private int lineTop;

    public ErcodeScanView(Context context) {
        super(context);
    }

    public ErcodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErcodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the viewfinder over: the scan line goes back to the top. */
    public void drawViewfinder() {
        lineTop = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout there is nothing to draw. Returning here also skips the reschedule, so the
        // animation waits for the next invalidate.
        if (width == 0 || height == 0) {
            return;
        }
        // A 1080×1920 view gives a 648 px side, with left 216 and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands (above, left, right, below) cover everything outside the square without
        // overdrawing it, so the preview stays undimmed inside.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with density: at density 3, corners are 48 px long and 9 px thick, and the
        // line moves 6 px per frame.
        int cornerLength = (int) (16 * density);
        int cornerWidth = (int) (3 * density);
        paint.setColor(FRAME_COLOR);
        // Two bars per corner, one horizontal and one vertical, each starting at the frame's edge.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // At least 1 px, so the line still moves on very low densities.
        int step = Math.max(1, (int) (2 * density));
        // The line goes back to the top once the next step would reach the bottom edge.
        lineTop = lineTop + step >= side ? 0 : lineTop + step;
        paint.setColor(Color.argb(0xCC, 0x2E, 0x7C, 0xF6));
        // The line sits inside the corner bars and is as thick as they are.
        canvas.drawRect(frame.left + cornerWidth, frame.top + lineTop, frame.right - cornerWidth, frame.top + lineTop + cornerWidth, paint);

        // Only the square is invalidated, since the mask and corners outside it do not change
        // between frames.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
