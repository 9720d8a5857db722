package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for EasyFloat (com.lzf.easyfloat): app-wide float windows, each known by a tag. A
 * window is the given layout in a system overlay window (needs the draw-over-apps permission) at
 * the given gravity; it can be dragged and settles at the nearest screen edge; it hides while a
 * filtered activity is in front and comes back after; its life is told to the callbacks.
 */
public class EasyFloat {
    private static final Map<String, FloatWindow> WINDOWS = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Removes the window (after its exit animation). */
    public static void dismiss(String tag) {
        FloatWindow window = WINDOWS.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    /** The window's layout view, or null when there is no such window. */
    public static View getFloatView(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        return window == null ? null : window.layoutView;
    }

    /** Whether the window exists and is visible. */
    public static boolean isShow(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        return window != null && window.root.getVisibility() == View.VISIBLE;
    }

    /** Hides the window, keeping it. */
    public static void hide(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        if (window != null) {
            window.setVisible(false);
        }
    }

    /** One float window's settings. */
    public static class Builder {
        private final Context context;
        private int layoutId;
        private OnInvokeView invokeView;
        private int gravity = Gravity.START | Gravity.TOP;
        private int offsetX;
        private int offsetY;
        private OnFloatAnimator animator;
        private SidePattern sidePattern;
        private final Set<Class<?>> filter = new HashSet<>();
        private ShowPattern showPattern = ShowPattern.ALL_TIME;
        private String tag = "default";
        private OnFloatCallbacks callbacks;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        /** Activities over which the window hides. */
        public Builder setFilter(Class<?>... activities) {
            for (Class<?> activity : activities) {
                filter.add(activity);
            }
            return this;
        }

        /**
         * The show pattern is stored but never read in this stub, so every window behaves as at
         * all times. In EasyFloat the pattern decides whether a window lives only in the current
         * activity, only while the app is in front, only while it is in the background, or always.
         */
        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Creates and shows the window; the callbacks hear whether that worked. */
        public void show() {
            String failure = null;
            if (layoutId == 0) {
                failure = "No layout exception. You need to set up the layout file.";
            } else if (WINDOWS.containsKey(tag)) {
                failure = "Tag exception. You need to set different EasyFloat tag.";
            } else if (!Settings.canDrawOverlays(context)) {
                failure = "No permission exception. You need to turn on overlay permissions.";
            }
            // Without the overlay permission this stub only reports the failure to the callbacks.
            // EasyFloat itself asks the user for the permission when it was built with an
            // Activity.
            if (failure != null) {
                if (callbacks != null) {
                    callbacks.createdResult(false, failure, null);
                }
                return;
            }
            FloatWindow window = new FloatWindow(this);
            WINDOWS.put(tag, window);
            window.create();
        }
    }

    private static final class FloatWindow implements Application.ActivityLifecycleCallbacks {
        private final Builder config;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final FrameLayout root;
        private View layoutView;
        private boolean hiddenByFilter;

        FloatWindow(Builder config) {
            this.config = config;
            this.windowManager = (WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE);
            this.root = new DragLayout(config.context);
        }

        void create() {
            layoutView = LayoutInflater.from(config.context).inflate(config.layoutId, root, false);
            root.addView(layoutView);
            if (config.invokeView != null) {
                config.invokeView.invoke(layoutView);
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.START | Gravity.TOP;
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            placeByGravity();
            windowManager.addView(root, params);
            if (config.context instanceof Application) {
                ((Application) config.context).registerActivityLifecycleCallbacks(this);
            }
            if (config.callbacks != null) {
                config.callbacks.createdResult(true, null, layoutView);
                config.callbacks.show(layoutView);
            }
            // With no animator set, this stub adds and removes the window without any animation.
            // EasyFloat falls back to its own default animator unless the animator is set to null.
            if (config.animator != null) {
                Animator enter = config.animator.enterAnim(root, params, windowManager, config.sidePattern);
                if (enter != null) {
                    enter.start();
                }
            }
        }

        /** Turns the gravity and offsets into a top-left position on the screen. */
        private void placeByGravity() {
            int screenWidth = config.context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = config.context.getResources().getDisplayMetrics().heightPixels;
            int width = root.getMeasuredWidth();
            int height = root.getMeasuredHeight();
            int horizontal = Gravity.getAbsoluteGravity(config.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = config.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            params.x = horizontal == Gravity.RIGHT ? screenWidth - width : horizontal == Gravity.CENTER_HORIZONTAL ? (screenWidth - width) / 2 : 0;
            params.y = vertical == Gravity.BOTTOM ? screenHeight - height : vertical == Gravity.CENTER_VERTICAL ? (screenHeight - height) / 2 : 0;
            params.x += config.offsetX;
            params.y += config.offsetY;
        }

        void setVisible(boolean visible) {
            if ((root.getVisibility() == View.VISIBLE) == visible) {
                return;
            }
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (config.callbacks != null) {
                if (visible) {
                    config.callbacks.show(layoutView);
                } else {
                    config.callbacks.hide(layoutView);
                }
            }
        }

        void dismiss() {
            if (config.context instanceof Application) {
                ((Application) config.context).unregisterActivityLifecycleCallbacks(this);
            }
            Animator exit = config.animator == null || !root.isAttachedToWindow() ? null
                    : config.animator.exitAnim(root, params, windowManager, config.sidePattern);
            if (exit == null) {
                remove();
                return;
            }
            exit.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    remove();
                }
            });
            exit.start();
        }

        private void remove() {
            if (root.isAttachedToWindow()) {
                windowManager.removeView(root);
            }
            if (config.callbacks != null) {
                config.callbacks.dismiss();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (config.filter.contains(activity.getClass())) {
                if (root.getVisibility() == View.VISIBLE) {
                    hiddenByFilter = true;
                    setVisible(false);
                }
            } else if (hiddenByFilter) {
                hiddenByFilter = false;
                setVisible(true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /** The window's root: passes touches to the callbacks and moves the window when dragged. */
        private final class DragLayout extends FrameLayout {
            private final int touchSlop;
            private float downRawX;
            private float downRawY;
            private int downX;
            private int downY;
            private boolean dragging;

            DragLayout(Context context) {
                super(context);
                touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (config.callbacks != null) {
                    config.callbacks.touchEvent(layoutView, event);
                }
                track(event);
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN && config.callbacks != null) {
                    config.callbacks.touchEvent(layoutView, event);
                }
                track(event);
                return true;
            }

            private void track(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = params.x;
                        downY = params.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                        }
                        if (dragging) {
                            params.x = downX + Math.round(dx);
                            params.y = downY + Math.round(dy);
                            windowManager.updateViewLayout(this, params);
                            if (config.callbacks != null) {
                                config.callbacks.drag(layoutView, event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            // Only RESULT_SIDE moves the window after a drag in this stub.
                            // EasyFloat's other side patterns, such as those that pin the window
                            // to one edge or settle it horizontally or vertically, leave it where
                            // it was dropped here.
                            if (config.sidePattern == SidePattern.RESULT_SIDE) {
                                settleAtNearestEdge();
                            }
                            if (config.callbacks != null) {
                                config.callbacks.dragEnd(layoutView);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            private void settleAtNearestEdge() {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int left = params.x;
                int right = screenWidth - params.x - getWidth();
                int top = params.y;
                int bottom = screenHeight - params.y - getHeight();
                int nearest = Math.min(Math.min(left, right), Math.min(top, bottom));
                if (nearest == left) {
                    params.x = 0;
                } else if (nearest == right) {
                    params.x = screenWidth - getWidth();
                } else if (nearest == top) {
                    params.y = 0;
                } else {
                    params.y = screenHeight - getHeight();
                }
                windowManager.updateViewLayout(this, params);
            }
        }
    }
}
