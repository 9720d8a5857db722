/*
 * Keeps the real text in the EditText and changes only how it looks. The cursor and background are
 * hidden, input is numeric and capped at LENGTH, and onDraw paints LENGTH outlined boxes with one
 * character centred in each. A TextWatcher reports every edit to the listener, flagging the code
 * complete at exactly LENGTH characters.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.R;

/**
 * A code input drawn as a row of boxes, one digit per box. The listener hears every change and
 * whether the code is complete (every box filled).
 */
public class MNPasswordEditText extends AppCompatEditText {
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnTextChangeListener onTextChangeListener;

    public interface OnTextChangeListener {
        void onTextChange(String text, boolean isComplete);
    }

    public MNPasswordEditText(Context context) {
        this(context, null);
    }

    public MNPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The cap means afterTextChanged never sees more than LENGTH characters, so isComplete is
        // true only at exactly six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        // Density turns the border into about one dp: at density 3 the stroke is 3 px wide.
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.widget_divider));
        // Colour and size are copied once here, so text appearance changed on the view afterwards
        // does not reach the drawn digits.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(s.toString(), s.length() == LENGTH);
                }
            }
        });
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        // Redraws at once so the boxes take the new colour.
        invalidate();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so only the boxes and characters drawn here appear.
        // Example: width 380 px at density 2 gives a gap of 16 and boxes (380 − 80) / 6 = 50 px
        // wide.
        float gap = getResources().getDisplayMetrics().density * 8;
        float width = (getWidth() - gap * (LENGTH - 1)) / LENGTH;
        float height = getHeight();
        CharSequence text = getText() == null ? "" : getText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average centres the glyphs
        // vertically in the box.
        float baseline = height / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < LENGTH; i++) {
            float left = i * (width + gap);
            box.set(left, 0, left + width, height);
            canvas.drawRect(box, borderPaint);
            // Boxes past the text length stay empty.
            if (i < text.length()) {
                canvas.drawText(String.valueOf(text.charAt(i)), left + width / 2, baseline, textPaint);
            }
        }
    }
}
