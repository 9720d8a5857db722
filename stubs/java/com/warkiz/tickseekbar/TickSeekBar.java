/*
 * Builds the tick bar on the platform SeekBar with a range of 0..100 and wraps its change
 * listener. Each tick text adds one tick, and the step between ticks is max/(ticks-1). A progress
 * change is reported with the tick index when progress lands on a step, or -1 otherwise. Releasing
 * the thumb rounds progress to the nearest step: with 5 texts the step is 25, so 50 is tick 2 and
 * 60 snaps to 50. onDraw paints one coloured line per section under the bar, and with fewer than
 * two ticks the collector is asked for 5 colours.
 */
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for TickSeekBar (com.warkiz.tickseekbar): a seek bar of 0..100 with evenly spaced
 * ticks, one per tick text. Releasing the thumb snaps it to the nearest tick; the listener hears
 * progress changes and the start and end of each touch. Track sections between ticks are drawn
 * in the colours the ColorCollector gives.
 */
public class TickSeekBar extends SeekBar {
    private OnSeekChangeListener listener;
    private String[] tickTexts;
    private int[] sectionColors;
    private final Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    int tick = tickAt(progress);
                    listener.onSeeking(new SeekParams(TickSeekBar.this, progress, fromUser, tick,
                            tick >= 0 && tickTexts != null ? tickTexts[tick] : null));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(TickSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int ticks = tickCount();
                if (ticks > 1) {
                    float step = getMax() / (float) (ticks - 1);
                    setProgress(Math.round(Math.round(getProgress() / step) * step));
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(TickSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** One text per tick; their number sets the tick count. */
    public void customTickTexts(String[] tickTexts) {
        this.tickTexts = tickTexts;
        invalidate();
    }

    /** Asks the collector for one colour per section between ticks. */
    public void customSectionTrackColor(ColorCollector collector) {
        int[] colors = new int[Math.max(tickCount() - 1, 0)];
        if (colors.length == 0) {
            colors = new int[5];
        }
        sectionColors = collector.collectSectionTrackColor(colors) ? colors : null;
        invalidate();
    }

    private int tickCount() {
        return tickTexts == null ? 0 : tickTexts.length;
    }

    private int tickAt(int progress) {
        int ticks = tickCount();
        if (ticks < 2) {
            return -1;
        }
        float step = getMax() / (float) (ticks - 1);
        float index = progress / step;
        return Math.abs(index - Math.round(index)) < 0.001f ? Math.round(index) : -1;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (sectionColors != null && sectionColors.length > 0 && getWidth() > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float y = getHeight() / 2f;
            sectionPaint.setStrokeWidth(Math.max(2f, getHeight() / 12f));
            float section = width / sectionColors.length;
            for (int i = 0; i < sectionColors.length; i++) {
                sectionPaint.setColor(sectionColors[i]);
                canvas.drawLine(left + i * section, y, left + (i + 1) * section, y, sectionPaint);
            }
        }
        super.onDraw(canvas);
    }
}
