// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class com.lxj.xpopup.core.AttachPopupView:
// a popup placed just below the view given to XPopup.Builder.atView (above it when there is no
// room below), moved by the builder's offsets.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {
    /** True when the last placement put the popup above its view. */
    protected boolean isShowUp;
    /** The anchor's horizontal centre, relative to the popup's box, from the last placement. */
    protected int anchorCenterX;

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
    }

    @Override
    protected void placeContent(@NonNull View content, int width, int height) {
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) {
            return;
        }
        int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        int[] selfPos = new int[2];
        getLocationInWindow(selfPos);
        int anchorLeft = anchorPos[0] - selfPos[0];
        int anchorTop = anchorPos[1] - selfPos[1];

        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        int x = anchorLeft + popupInfo.offsetX;
        x = Math.max(0, Math.min(x, width - contentWidth));
        int below = anchorTop + anchor.getHeight() + popupInfo.offsetY;
        int y;
        if (below + contentHeight <= height || anchorTop - contentHeight - popupInfo.offsetY < 0) {
            y = below;
            isShowUp = false;
        } else {
            y = anchorTop - contentHeight - popupInfo.offsetY;
            isShowUp = true;
        }
        anchorCenterX = anchorLeft + anchor.getWidth() / 2 - x;
        content.layout(x, y, x + contentWidth, y + contentHeight);
    }
}
