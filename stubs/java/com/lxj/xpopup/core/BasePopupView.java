// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class com.lxj.xpopup.core.BasePopupView: a
// popup shown as a full-screen layer over the activity's decor view; it holds the view inflated
// from getImplLayoutId, placed by the subclass (centred, at the bottom, at a view). onCreate runs
// once when first shown, then onShow; closing runs onDismiss, and onDestroy when the popup is set
// to be destroyed on dismiss or its activity ends.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.util.XPopupUtils;

public abstract class BasePopupView extends FrameLayout {
    private static final int STATUS_DISMISS = 0;
    private static final int STATUS_SHOW = 1;

    public PopupInfo popupInfo;
    /** The box that holds the popup's own view; placed by the subclass. */
    protected final FrameLayout popupContentContainer;
    private int status = STATUS_DISMISS;
    private boolean created = false;
    private Runnable dismissWithRunnable;
    private LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (status == STATUS_SHOW) {
                removeFromParent();
                status = STATUS_DISMISS;
                onDismiss();
            }
            destroy();
        }
    };

    public BasePopupView(@NonNull Context context) {
        super(context);
        popupContentContainer = new MaxSizeFrameLayout(context);
        popupContentContainer.setClickable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && status == STATUS_SHOW) {
                if (popupInfo == null || Boolean.TRUE.equals(popupInfo.dismissOnBackPressed)) {
                    dismiss();
                }
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    /** The layout of the popup's own view. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Largest width of the popup's view in pixels; 0 = no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Largest height of the popup's view in pixels; 0 = no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Where the popup's box sits in the full-screen layer. */
    @NonNull
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /** Lets a subclass move the laid-out box (width and height are the layer's). */
    protected void placeContent(@NonNull View content, int width, int height) {
    }

    /** Runs once, after the popup's view is inflated and before it first shows. */
    protected void onCreate() {
    }

    /** The popup is on screen. */
    protected void onShow() {
    }

    /** The popup left the screen. */
    protected void onDismiss() {
    }

    /** The popup is done with (destroyed on dismiss, or its activity ended). */
    protected void onDestroy() {
    }

    public boolean isShow() {
        return status == STATUS_SHOW;
    }

    /** Puts the popup on the screen of the activity its context belongs to. */
    public BasePopupView show() {
        Activity activity = XPopupUtils.context2Activity(getContext());
        if (activity == null || activity.isFinishing() || status == STATUS_SHOW) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (!created) {
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, popupContentContainer, true);
            }
            addView(popupContentContainer, getContentLayoutParams());
            created = true;
            onCreate();
        }
        if (activity instanceof LifecycleOwner && lifecycleOwner == null) {
            lifecycleOwner = (LifecycleOwner) activity;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? Color.argb(127, 0, 0, 0) : Color.TRANSPARENT);
        removeFromParent();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        status = STATUS_SHOW;
        onShow();
        return this;
    }

    /** Takes the popup off the screen. */
    public void dismiss() {
        if (status != STATUS_SHOW) {
            return;
        }
        removeFromParent();
        status = STATUS_DISMISS;
        onDismiss();
        if (popupInfo != null && popupInfo.isDestroyOnDismiss) {
            destroy();
        }
        Runnable after = dismissWithRunnable;
        dismissWithRunnable = null;
        if (after != null) {
            after.run();
        }
    }

    /** Closes the popup, then runs runnable. */
    public void dismissWith(Runnable runnable) {
        dismissWithRunnable = runnable;
        dismiss();
    }

    /** Closes the popup. */
    public void smartDismiss() {
        dismiss();
    }

    private void destroy() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
        if (created) {
            removeAllViews();
            popupContentContainer.removeAllViews();
            created = false;
            onDestroy();
        }
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupContentContainer.getParent() == this) {
            placeContent(popupContentContainer, right - left, bottom - top);
        }
    }

    /** A tap outside the popup's box closes it (when allowed); the screen below gets no touches. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !isInContent(event)) {
            if (popupInfo == null || Boolean.TRUE.equals(popupInfo.dismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }

    private boolean isInContent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        View c = popupContentContainer;
        return x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom();
    }

    /** The popup's box, no larger than getMaxWidth / getMaxHeight. */
    private class MaxSizeFrameLayout extends FrameLayout {
        MaxSizeFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(clamp(widthMeasureSpec, getMaxWidth()), clamp(heightMeasureSpec, getMaxHeight()));
        }

        private int clamp(int spec, int max) {
            if (max <= 0) {
                return spec;
            }
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
