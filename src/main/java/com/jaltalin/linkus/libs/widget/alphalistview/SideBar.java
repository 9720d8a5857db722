package com.jaltalin.linkus.libs.widget.alphalistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * The letter index beside an alphabetical list: A-Z and '#' from top to bottom. Touching or
 * sliding over it reports the letter under the finger (and its y) so the list can jump there;
 * the current letter is drawn highlighted.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int currentColor;
    private OnTouchingLetterChangedListener listener;
    private int currentIndex = -1;

    public interface OnTouchingLetterChangedListener {
        /**
         * The finger went down on the bar (true) or left it (false).
         */
        void onTouchingChanged(boolean touching);

        /**
         * The finger moved onto another letter, at this y within the bar.
         */
        void onTouchingLetterChanged(String letter, float yCoordinate);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = ContextCompat.getColor(context, R.color.widget_sidebar_letter);
        currentColor = ContextCompat.getColor(context, R.color.widget_sidebar_letter_current);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.widget_sidebar_text_size));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the letter of the rows now at the top of the list; one not on the bar clears
     * the highlight.
     */
    public void setCurrentLetter(String letter) {
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                index = i;
                break;
            }
        }
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == currentIndex ? currentColor : normalColor);
            paint.setFakeBoldText(i == currentIndex);
            float baseline = itemHeight * i + itemHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        int index = (int) (y / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchingChanged(true);
                }
                // fall through: the letter under the finger is chosen at once
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < LETTERS.length
                        && (index != currentIndex || event.getAction() == MotionEvent.ACTION_DOWN)) {
                    currentIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index], y);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchingChanged(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
