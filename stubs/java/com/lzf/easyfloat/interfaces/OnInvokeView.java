package com.lzf.easyfloat.interfaces;

import android.view.View;

/**
 * Stand-in for EasyFloat's OnInvokeView (com.lzf.easyfloat): receives the float window's inflated
 * layout once, to set it up.
 */
public interface OnInvokeView {
    void invoke(View view);
}
