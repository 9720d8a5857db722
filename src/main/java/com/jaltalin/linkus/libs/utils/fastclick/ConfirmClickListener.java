package com.jaltalin.linkus.libs.utils.fastclick;

import android.content.DialogInterface;
import android.os.SystemClock;

/**
 * A dialog button listener that ignores a second press within 500 ms, so the confirmed action
 * runs once.
 */
public abstract class ConfirmClickListener implements DialogInterface.OnClickListener {

    private static final long INTERVAL = 500L;
    private long lastClickTime;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(dialog, which);
    }

    protected abstract void onSingleClick(DialogInterface dialog, int which);
}
