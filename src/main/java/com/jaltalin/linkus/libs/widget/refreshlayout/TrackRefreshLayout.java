package com.jaltalin.linkus.libs.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jaltalin.linkus.libs.R;

import me.dkzwm.widget.srl.a_2;

/**
 * Pull-to-refresh around one scrolling list: pulling down while the list is at its top moves it
 * down; released past the threshold, a spinner shows and the refresh listener runs until
 * refreshComplete. The track-touch callback hears each pull the user starts.
 */
public class TrackRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    private final int touchSlop;
    private final int threshold;
    private a_2 onRefreshListener;
    private TrackTouchListener trackTouch;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;

    /**
     * Hears the start of a pull by the user.
     */
    public interface TrackTouchListener {
        void onTrackTouch();
    }

    public TrackRefreshLayout(Context context) {
        this(context, null);
    }

    public TrackRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = getResources().getDimensionPixelSize(R.dimen.widget_refresh_threshold);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.widget_refresh_spinner_size);
        addView(spinner, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(a_2 listener) {
        this.onRefreshListener = listener;
    }

    public void setTrackTouch(TrackTouchListener trackTouch) {
        this.trackTouch = trackTouch;
    }

    /**
     * The list (the last child added; the spinner is the first).
     */
    private View content() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                    if (trackTouch != null) {
                        trackTouch.onTrackTouch();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(Math.max(0, (event.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content.getTranslationY() >= threshold) {
                    startRefresh();
                } else {
                    content.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        spinner.setVisibility(View.VISIBLE);
        View content = content();
        if (content != null) {
            content.setTranslationY(spinner.getLayoutParams().height);
        }
        if (onRefreshListener != null) {
            onRefreshListener.b();
        }
    }

    /**
     * Starts a refresh as if the user had pulled (atOnce: without the pull animation).
     */
    public void autoRefresh(boolean atOnce) {
        if (!refreshing) {
            startRefresh();
        }
    }

    /**
     * The refresh is done: hides the spinner and puts the list back.
     */
    public void refreshComplete() {
        refreshing = false;
        spinner.setVisibility(View.GONE);
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    public void stopRefresh() {
        refreshComplete();
    }

    /**
     * Shows (true, without asking the listener) or ends (false) the refreshing state.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            this.refreshing = true;
            spinner.setVisibility(View.VISIBLE);
        } else {
            refreshComplete();
        }
    }
}
