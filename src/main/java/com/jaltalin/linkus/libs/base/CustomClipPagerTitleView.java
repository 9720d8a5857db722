/*
 * Pager tab title view that draws its text twice: fully in the normal color, then a clipped slice
 * in the highlight color whose width follows scroll progress, giving a fill sweep across the
 * label. The indicator calls onEnter and onLeave while scrolling to set the sweep side and
 * fraction, and onSelected and onDeselected to swap typefaces; each only records state and
 * invalidates. Text bounds are cached in onMeasure, so drawing and the content getters use the
 * size from the last measure pass.
 */
package com.jaltalin.linkus.libs.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * 裁剪效果的pagerTitleView
 */
public class CustomClipPagerTitleView extends View implements IMeasurablePagerTitleView {
    private String text;
    private int textColor;
    private int clipColor;
    private Paint paint;
    private Typeface normalTypeface = null;
    private Typeface selectedTypeface = null;
    private Typeface currentTypeface = null;
    /**
     * Cached text rectangle, refreshed only by updateTextBounds during measurement.
     */
    private Rect textBounds = new Rect();

    /**
     * Side the highlight grows from, and the fraction of the view width it covers, from 0 to 1.
     */
    private boolean clipFromLeft;
    private float clipProgress;

    public CustomClipPagerTitleView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // 16dp text with 10dp horizontal padding and no vertical padding.
        int textSize = UIUtil.dip2px(context, 16.0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        int padding = UIUtil.dip2px(context, 10.0);
        setPadding(padding, 0, padding, 0);
    }

    private int measureHeight(int measureSpec) {
        int height = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            height = Math.min(textBounds.height() + getPaddingTop() + getPaddingBottom(), specSize);
        } else {
            height = textBounds.height() + getPaddingTop() + getPaddingBottom();
        }
        return height;
    }

    private void updateTextBounds() {
        paint.getTextBounds(text, 0, text == null ? 0 : text.length(), textBounds);
    }

    private int measureWidth(int measureSpec) {
        int width = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            width = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Example: text 80px wide plus 30px padding on each side wants 140px; under AT_MOST
            // 120 it gets 120, under UNSPECIFIED 140, and under EXACTLY the spec size whatever the
            // text.
            width = Math.min(textBounds.width() + getPaddingLeft() + getPaddingRight(), specSize);
        } else {
            width = textBounds.width() + getPaddingLeft() + getPaddingRight();
        }
        return width;
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // The typeface changes only when one was configured; otherwise the paint keeps whatever it
        // had.
        if (normalTypeface != null) {
            currentTypeface = normalTypeface;
        }
        invalidate();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        clipFromLeft = leftToRight;
        clipProgress = enterPercent;
        invalidate();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (selectedTypeface != null) {
            currentTypeface = selectedTypeface;
        }
        invalidate();
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving mirrors entering: the slice sits on the opposite side and shrinks, so
        // leavePercent 0.3 leaves 0.7 of the width highlighted.
        clipFromLeft = !leftToRight;
        clipProgress = 1.0F - leavePercent;
        invalidate();
    }

    public int getClipColor() {
        return clipColor;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float maxRange = fm.bottom - fm.top;
        // Vertical center plus half the font's full top-to-bottom extent; getContentTop subtracts
        // the same half, so the pair brackets the text line around the view's middle.
        int fontY = (int) ((getHeight() / 2) + (maxRange / 2));
        return fontY;
    }

    @Override
    public int getContentLeft() {
        int width = textBounds.width();
        // Horizontal text edges in parent coordinates, centered in the view; left 300, width 200
        // and text width 80 give 360 to 440.
        return getLeft() + getWidth() / 2 - width / 2;
    }

    @Override
    public int getContentRight() {
        int width = textBounds.width();
        return getLeft() + getWidth() / 2 + width / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float maxRange = fm.bottom - fm.top;
        int fontY = (int) ((getHeight() / 2) - (maxRange / 2));
        return fontY;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // text: center
        int textWidth = textBounds.width();
        int textX = (getWidth() - textWidth) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline that centers the font box: with top -40, bottom 10 and height 100 it is (100 -
        // 10 + 40) / 2 = 65.
        int textY = (int) ((getHeight() - fm.bottom - fm.top) / 2);

        // draw unselected str
        paint.setColor(textColor);
        // A typeface set here stays on the paint for the clipped pass and for later measurements.
        if (currentTypeface != null)
            paint.setTypeface(currentTypeface);
        canvas.drawText(text, textX, textY, paint);

        // draw selected str
        canvas.save();
        if (clipFromLeft) {
            // Width 200 and progress 0.25 clip to x 0..50 from the left, or to 150..200 from the
            // right.
            canvas.clipRect(0, 0, getWidth() * clipProgress, getHeight());
        } else {
            canvas.clipRect(getWidth() * (1 - clipProgress), 0, getWidth(), getHeight());
        }
        paint.setColor(clipColor);
        canvas.drawText(text, textX, textY, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds must be refreshed before sizing, since both measure helpers read them.
        updateTextBounds();
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    /**
     * Stored only; takes effect at the next selection callback.
     */
    public void setNormalTypeface(Typeface normalTypeface) {
        this.normalTypeface = normalTypeface;
    }

    public void setSelectedTypeface(Typeface selectedTypeface) {
        this.selectedTypeface = selectedTypeface;
    }

    public void setText(String text) {
        this.text = text;
        // Text and size changes alter the bounds, so they request a new layout; color changes only
        // redraw.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        requestLayout();
    }
}
