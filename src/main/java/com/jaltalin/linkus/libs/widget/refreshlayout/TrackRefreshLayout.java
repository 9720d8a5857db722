package com.jaltalin.linkus.libs.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * The app's pull-to-refresh layout: a SmoothRefreshLayout that also tells a listener when the user
 * starts a pull.
 */
public class TrackRefreshLayout extends SmoothRefreshLayout {
    private TrackTouchListener trackTouch;
    private boolean tracking;

    /**
     * Hears the start of a pull by the user.
     */
    public interface TrackTouchListener {
        void onTrackTouch();
    }

    public TrackRefreshLayout(Context context) {
        super(context);
    }

    public TrackRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrackTouch(TrackTouchListener trackTouch) {
        this.trackTouch = trackTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean pulling = super.onInterceptTouchEvent(ev);
        if (pulling && !tracking && trackTouch != null) {
            trackTouch.onTrackTouch();
        }
        tracking = pulling;
        return pulling;
    }
}
