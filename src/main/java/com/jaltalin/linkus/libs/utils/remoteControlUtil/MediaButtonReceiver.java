/*
 * Accepts only the media-button action and passes its key event to the RemoteControlHelper
 * singleton, which decides whether the key answers a ringing call or toggles play and pause.
 */
package com.jaltalin.linkus.libs.utils.remoteControlUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the headset / media button and hands the key to RemoteControlHelper.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        // The extra may be absent; onMediaButton returns at once on a null event, so no check is
        // needed here.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        RemoteControlHelper.getInstance().onMediaButton(event);
    }
}
