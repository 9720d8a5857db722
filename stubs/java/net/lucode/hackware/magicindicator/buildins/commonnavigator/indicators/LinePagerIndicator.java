// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), class
// net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator: a
// rounded line at the bottom of the selected tab (as wide as the tab, or as its text in
// MODE_WRAP_CONTENT) that slides between tabs as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Draws a rounded bar along the bottom edge whose ends are interpolated by the scroll offset
 * between the current and next tab's edges (or text edges), clamped to the list; before position
 * data arrives, scrolling draws nothing new.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole tab. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the tab's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float roundRadius;
    private List<PositionData> positions;

    public LinePagerIndicator(@NonNull Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /** The line's colour (the first given). */
    public void setColors(Integer... colors) {
        // Only the first colour is used here, unlike MagicIndicator, which blends several colours
        // from tab to tab as the pager scrolls.
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        PositionData current = positions.get(Math.max(0, Math.min(position, positions.size() - 1)));
        PositionData next = positions.get(Math.max(0, Math.min(position + 1, positions.size() - 1)));
        float left1 = mode == MODE_WRAP_CONTENT ? current.mContentLeft : current.mLeft;
        float right1 = mode == MODE_WRAP_CONTENT ? current.mContentRight : current.mRight;
        float left2 = mode == MODE_WRAP_CONTENT ? next.mContentLeft : next.mLeft;
        float right2 = mode == MODE_WRAP_CONTENT ? next.mContentRight : next.mRight;
        lineRect.left = left1 + (left2 - left1) * positionOffset;
        lineRect.right = right1 + (right2 - right1) * positionOffset;
        lineRect.bottom = getHeight();
        lineRect.top = getHeight() - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
