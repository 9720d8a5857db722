// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class
// com.lxj.xpopup.core.BubbleAttachPopupView: an attached popup drawn as a speech bubble whose
// arrow points at the view it is attached to.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.util.XPopupUtils;

public class BubbleAttachPopupView extends AttachPopupView {
    private int arrowHeight;
    private int arrowRadius;
    private int arrowWidth;
    private int bubbleColor = Color.WHITE;
    private int bubbleRadius;
    private int shadowColor = Color.argb(60, 0, 0, 0);
    private int shadowSize;
    private final BubbleDrawable bubble = new BubbleDrawable();

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
        arrowHeight = XPopupUtils.dp2px(context, 9);
        arrowWidth = XPopupUtils.dp2px(context, 14);
        bubbleRadius = XPopupUtils.dp2px(context, 6);
        shadowSize = XPopupUtils.dp2px(context, 1);
        popupContentContainer.setBackground(bubble);
        // the bubble draws a shadow outside its body
        popupContentContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        updatePadding();
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        arrowHeight = height;
        updatePadding();
        return this;
    }

    /** Rounds the arrow's tip. */
    public BubbleAttachPopupView setArrowRadius(int radius) {
        arrowRadius = radius;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        arrowWidth = width;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubbleColor = color;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setBubbleRadius(int radius) {
        bubbleRadius = radius;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setBubbleShadowColor(int color) {
        shadowColor = color;
        bubble.invalidateSelf();
        return this;
    }

    public BubbleAttachPopupView setBubbleShadowSize(int size) {
        shadowSize = size;
        updatePadding();
        return this;
    }

    private void updatePadding() {
        popupContentContainer.setPadding(shadowSize, shadowSize + arrowHeight, shadowSize, shadowSize + arrowHeight);
        bubble.invalidateSelf();
    }

    @Override
    protected void placeContent(@NonNull View content, int width, int height) {
        super.placeContent(content, width, height);
        bubble.invalidateSelf();
    }

    /** Body with an arrow on the side that faces the anchor (top when below it, bottom when above). */
    private class BubbleDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            RectF body = new RectF(b.left + shadowSize, b.top + shadowSize + arrowHeight,
                    b.right - shadowSize, b.bottom - shadowSize - arrowHeight);
            paint.setColor(bubbleColor);
            paint.setStyle(Paint.Style.FILL);
            if (shadowSize > 0) {
                paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            canvas.drawRoundRect(body, bubbleRadius, bubbleRadius, paint);

            float centerX = anchorCenterX > 0 ? anchorCenterX : b.centerX();
            float half = arrowWidth / 2f;
            centerX = Math.max(body.left + bubbleRadius + half, Math.min(centerX, body.right - bubbleRadius - half));
            Path arrow = new Path();
            if (isShowUp) {
                arrow.moveTo(centerX - half, body.bottom);
                arrow.lineTo(centerX, body.bottom + arrowHeight);
                arrow.lineTo(centerX + half, body.bottom);
            } else {
                arrow.moveTo(centerX - half, body.top);
                arrow.lineTo(centerX, body.top - arrowHeight);
                arrow.lineTo(centerX + half, body.top);
            }
            arrow.close();
            paint.setPathEffect(arrowRadius > 0 ? new CornerPathEffect(arrowRadius) : null);
            canvas.drawPath(arrow, paint);
            paint.setPathEffect(null);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
