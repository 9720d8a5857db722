/*
 * Draws a letter avatar from settings gathered on a Builder, which the constructor copies once, so
 * later changes to the Builder do not reach an already built drawable. The circle is sized from
 * the current bounds rather than the intrinsic size. Unless a positive font size was set, the text
 * is scaled to the circle's radius on every draw.
 */
package com.jaltalin.linkus.libs.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A default avatar: a filled circle in a colour with a short text (initials) centred in white.
 * Built with builder().beginConfig()...endConfig().buildRound(text, color).
 */
public class AvatarTextDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private AvatarTextDrawable(Builder builder, String text, int color) {
        // Upper-casing follows the device's default locale, so the same initials can come out
        // differently under different language settings.
        this.text = builder.toUpperCase ? text.toUpperCase(Locale.getDefault()) : text;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;
        shapePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // A non-positive size, such as the Builder default of -1, leaves the text size to draw,
        // which derives it from the radius.
        if (fontSize > 0) {
            textPaint.setTextSize(fontSize);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The shorter side sets the diameter, so bounds of 100x60 give a circle of radius 30
        // centred in them.
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, shapePaint);
        if (fontSize <= 0) {
            textPaint.setTextSize(radius);
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically; ascent -28 and descent 8 put the baseline 10 px below the centre.
        float baseline = r.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Stays -1 unless the Builder set a width, which for a Drawable means it has no intrinsic
        // size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int fontSize = -1;
        private boolean bold = false;
        private boolean toUpperCase = false;
        private int width = -1;
        private int height = -1;

        /**
         * Does nothing but mark the start of a configuration chain; endConfig likewise only marks
         * its end.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public AvatarTextDrawable buildRound(String text, int color) {
            // A null text becomes empty so toUpperCase in the constructor and drawText in draw get
            // a real string.
            return new AvatarTextDrawable(this, text == null ? "" : text, color);
        }
    }
}
