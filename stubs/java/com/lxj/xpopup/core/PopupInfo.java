// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class com.lxj.xpopup.core.PopupInfo: the
// options XPopup.Builder collects for one popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    /** Dim the screen behind the popup. */
    public Boolean hasShadowBg = true;
    /** A tap outside the popup closes it. */
    public Boolean dismissOnTouchOutside = true;
    /** The back key closes the popup. */
    public Boolean dismissOnBackPressed = true;
    /** A list popup closes once an entry is picked. */
    public Boolean autoDismiss = true;
    /** Closing the popup also destroys it (onDestroy). */
    public boolean isDestroyOnDismiss = false;
    /** Shown as a view in the activity rather than a window (every popup here is a view). */
    public boolean isViewMode = false;
    /** A bottom popup can be dragged down to close. */
    public boolean enableDrag = true;
    /** Move the popup up when the soft keyboard shows. */
    public Boolean moveUpToKeyboard = true;
    /** Leave the status bar area free. */
    public boolean hasStatusBar = true;
    public boolean isDarkTheme = false;
    /** The view an attached popup is placed at. */
    public View atView;
    public int offsetX;
    public int offsetY;
}
