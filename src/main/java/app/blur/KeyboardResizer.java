package app.blur;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shrinks the activity's content root to the visible window while the soft keyboard is up, and
 * restores its first measured height afterwards.
 */
public class KeyboardResizer {

    /**
     * No reference is kept here. The registered layout listener holds the instance.
     */
    public static void attach(Activity act) {
        new KeyboardResizer(act);
    }

    /** root of your content view */
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /** the height of the content view at its first layout */
    private int fullHeight;
    /** used to check if bottom has actually changed */
    private int lastVisibleBottom;
    private int paddingOffset;
    /** true until the first layout has recorded fullHeight */
    private boolean firstLayout = true;

    /**
     * Must run after setContentView, since it takes the first child of android.R.id.content.
     */
    private KeyboardResizer(Activity act) {
        FrameLayout content = act.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                this::onLayoutChanged);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int visibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private void onLayoutChanged() {
        if (firstLayout) {
            fullHeight = contentView.getHeight();
            firstLayout = false;
        }

        adjustHeight();
    }

    private void adjustHeight() {
        int visibleBottom = visibleBottom();
        // lastVisibleBottom starts at 0, so the first layout always resizes.
        if (visibleBottom != lastVisibleBottom) {
            // ok something has changed with the layout, resize
            int rootViewHeight = contentView.getRootView().getHeight();
            // Example: root 2000 and visible bottom 1200 give 800, which is over 500, so the
            // height becomes 1200.
            int heightDifference = rootViewHeight - visibleBottom;
            // a difference over a quarter of the root height is taken as the keyboard showing
            if (heightDifference > (rootViewHeight / 4)) {
                // keyboard is probably showing
                contentParams.height = rootViewHeight - heightDifference + paddingOffset;
            } else {
                // keyboard is probably hidden
                contentParams.height = fullHeight;
            }
            // requestLayout fires the listener again. Storing lastVisibleBottom makes that pass a
            // no-op and stops a loop.
            contentView.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }
}
