/*
 * Collapses or expands a view by animating its layout height over 200 ms, with alpha following the
 * height. collapseView shrinks from the current height to zero and hides the view at the end.
 * expandView shows the view fully transparent and grows it from zero to a height the caller
 * supplies.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewAnimUtils {

    /**
     * 折叠View
     *
     * @param view 需要折叠的View
     */
    public static void collapseView(View view) {
        // The laid-out height serves as both the start value and the alpha reference, so alpha
        // falls from 1 to 0.
        int measuredHeight = view.getHeight();
        view.setAlpha(1);
        ValueAnimator animator = createHeightAnimator(view, measuredHeight, 0, measuredHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE takes the view out of layout once its height reaches 0; expandView makes it
                // VISIBLE again.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 展开View
     *
     * @param view 需要展开的View
     */
    public static void expandView(final View view, int measuredHeight) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        // The caller passes the target height because a GONE view has no laid-out height to read.
        ValueAnimator animator = createHeightAnimator(view, 0, measuredHeight, measuredHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 创建高度Animator，并返回
     *
     * @param view        View
     * @param start       起始高度
     * @param end         终点高度
     * @param measuredHeight 最大高度
     * @return 高度Animator
     */
    public static ValueAnimator createHeightAnimator(final View view, int start, int end, final int measuredHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = currentHeight;
                // Alpha is the fraction of the full height, for example 100 of 200 gives 0.5; the
                // float cast keeps the division from truncating to 0.
                float alpahValue = (float) currentHeight / measuredHeight;
                view.setAlpha(alpahValue);
                // Reassigning the params triggers a new layout pass, which is what makes the
                // height change visible.
                view.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }
}
