package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): pull-to-refresh around one content
 * view. Pulling the content down from its top past a threshold and releasing starts a refresh
 * (the listener's onRefreshing); autoRefresh starts one from code; refreshComplete ends it and
 * the content slides back.
 */
public class SmoothRefreshLayout extends FrameLayout {
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;
    private float offset;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = Math.round(64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Starts a refresh as if the user had pulled; atOnce skips the pull animation. */
    public void autoRefresh(boolean atOnce) {
        if (refreshing) {
            return;
        }
        if (!atOnce) {
            moveContent(triggerDistance);
        }
        startRefresh();
    }

    /** Ends the running refresh and puts the content back. */
    public void refreshComplete() {
        refreshing = false;
        moveContent(0);
    }

    private void startRefresh() {
        refreshing = true;
        moveContent(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefreshing();
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void moveContent(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && content != null && !content.canScrollVertically(-1) && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    dragging = true;
                    moveContent(Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && !refreshing) {
                    if (offset >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        moveContent(0);
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Told when a refresh starts, or (for load-more) when more is asked for. */
    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }
}
