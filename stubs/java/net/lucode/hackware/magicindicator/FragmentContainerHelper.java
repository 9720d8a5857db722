// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), class
// net.lucode.hackware.magicindicator.FragmentContainerHelper: drives MagicIndicators without a
// pager. handlePageSelected moves their selection to a tab, sliding there through the
// interpolator when smooth.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final List<MagicIndicator> indicators = new ArrayList<>();
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator animator;
    private int lastSelectedIndex;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        attachMagicIndicator(magicIndicator);
    }

    /** Also drive this indicator. */
    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (magicIndicator != null && !indicators.contains(magicIndicator)) {
            indicators.add(magicIndicator);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    /** Selects tab index, sliding from the last one when smooth. */
    public void handlePageSelected(int index, boolean smooth) {
        // Reselecting the current tab re-sends the selection and a zero offset here, whereas
        // MagicIndicator's helper returns without telling the indicators anything.
        if (lastSelectedIndex == index) {
            for (MagicIndicator indicator : indicators) {
                indicator.onPageSelected(index);
                indicator.onPageScrolled(index, 0, 0);
            }
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        int from = lastSelectedIndex;
        lastSelectedIndex = index;
        if (!smooth) {
            for (MagicIndicator indicator : indicators) {
                indicator.onPageSelected(index);
                indicator.onPageScrolled(index, 0, 0);
                indicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
            return;
        }
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
            indicator.onPageSelected(index);
        }
        // The slide always starts at the last selected index, even after a cut-short slide; the
        // library starts from the cancelled animation's current value.
        animator = ValueAnimator.ofFloat(from, index);
        animator.setInterpolator(interpolator);
        animator.setDuration(150);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            int position = (int) Math.floor(value);
            float offset = value - position;
            for (MagicIndicator indicator : indicators) {
                indicator.onPageScrolled(position, offset, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (MagicIndicator indicator : indicators) {
                    indicator.onPageScrolled(index, 0, 0);
                    indicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
                animator = null;
            }
        });
        animator.start();
    }
}
