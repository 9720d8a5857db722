package com.dl7.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for TagLayout (com.dl7.tag, library "TagLayout"): a flow layout of text tags that wrap
 * onto new lines. Tapping an enabled tag checks or unchecks it; disabled tags stay as they are;
 * the checked positions can be read back.
 */
public class TagLayout extends ViewGroup {
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHECKED = Color.parseColor("#0A84FF");
    private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");

    private final List<TextView> tagViews = new ArrayList<>();
    private final Set<Integer> disabled = new HashSet<>();
    private final Set<Integer> checked = new HashSet<>();
    private final int spacing;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor only reads spacing from the screen density and never reads attrs, so
     * colors, text size, padding and spacing are fixed in code. The library's TagLayout instead
     * takes these from its own XML attributes.
     */
    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
    }

    /** Replaces the tags; check and disable marks are cleared. */
    public void setTags(List<String> tags) {
        removeAllViews();
        tagViews.clear();
        disabled.clear();
        checked.clear();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(dp(10), dp(4), dp(10), dp(4));
            tag.setOnClickListener(v -> toggle(position));
            tagViews.add(tag);
            addView(tag);
            refresh(position);
        }
    }

    /** Marks the tags at these positions as not checkable. */
    public void setDisableTag(List<Integer> positions) {
        disabled.clear();
        disabled.addAll(positions);
        for (int i = 0; i < tagViews.size(); i++) {
            refresh(i);
        }
    }

    /** Checks the tags at these positions. */
    public void setCheckTag(List<Integer> positions) {
        checked.clear();
        for (Integer position : positions) {
            if (position >= 0 && position < tagViews.size()) {
                checked.add(position);
            }
        }
        for (int i = 0; i < tagViews.size(); i++) {
            refresh(i);
        }
    }

    /** The checked positions, in ascending order. */
    public List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < tagViews.size(); i++) {
            if (checked.contains(i)) {
                positions.add(i);
            }
        }
        return positions;
    }

    private void toggle(int position) {
        if (disabled.contains(position)) {
            return;
        }
        if (!checked.remove(position)) {
            checked.add(position);
        }
        refresh(position);
    }

    private void refresh(int position) {
        TextView tag = tagViews.get(position);
        boolean isDisabled = disabled.contains(position);
        int color = isDisabled ? COLOR_DISABLED : checked.contains(position) ? COLOR_CHECKED : COLOR_NORMAL;
        tag.setEnabled(!isDisabled);
        tag.setSelected(checked.contains(position));
        tag.setTextColor(color);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dp(4));
        border.setStroke(dp(1), color);
        tag.setBackground(border);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (bounded && x > 0 && x + w > contentWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(bounded ? maxWidth : Integer.MAX_VALUE, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > contentRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
