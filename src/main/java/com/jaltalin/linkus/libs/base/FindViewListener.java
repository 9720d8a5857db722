/*
 * Hook that hands an inflated root view over for child view lookup.
 */
package com.jaltalin.linkus.libs.base;

import android.view.View;

public interface FindViewListener {
    void findView(View rootView);
}
