package com.lzf.easyfloat.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;

/**
 * Stand-in for EasyFloat's DefaultAnimator (com.lzf.easyfloat): the window slides in from the
 * nearer side edge of the screen to its place, and slides out to that edge.
 */
public class DefaultAnimator implements OnFloatAnimator {

    @Override
    public Animator enterAnim(View view, WindowManager.LayoutParams params, WindowManager windowManager, SidePattern sidePattern) {
        int end = params.x;
        return slide(view, params, windowManager, offscreen(view, params), end);
    }

    @Override
    public Animator exitAnim(View view, WindowManager.LayoutParams params, WindowManager windowManager, SidePattern sidePattern) {
        return slide(view, params, windowManager, params.x, offscreen(view, params));
    }

    /** x just beyond the nearer side edge (x counts from the edge the gravity names). */
    private static int offscreen(View view, WindowManager.LayoutParams params) {
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        return params.x + width < screenWidth / 2 ? -width : screenWidth;
    }

    private static Animator slide(View view, WindowManager.LayoutParams params, WindowManager windowManager, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            params.x = (int) a.getAnimatedValue();
            if (view.isAttachedToWindow()) {
                windowManager.updateViewLayout(view, params);
            }
        });
        return animator;
    }
}
