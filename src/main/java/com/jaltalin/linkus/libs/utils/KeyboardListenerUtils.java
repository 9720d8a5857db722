package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes in an activity. The keyboard counts
 * as shown while the visible part of the window is short of the root view by more than a
 * quarter of the root's height.
 */
public class KeyboardListenerUtils {

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public static void addListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean nowShown = height - visible.height() > height / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (shown) {
                        listener.onKeyboardShown();
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
            }
        });
    }
}
