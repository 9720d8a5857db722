package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for EasyFloat's OnFloatCallbacks (com.lzf.easyfloat): the life of one float window.
 */
public interface OnFloatCallbacks {
    /** Whether the window was created (msg says why not), with its layout view. */
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    /** Every touch event on the window. */
    void touchEvent(View view, MotionEvent event);

    /** Each move while the window is dragged. */
    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
