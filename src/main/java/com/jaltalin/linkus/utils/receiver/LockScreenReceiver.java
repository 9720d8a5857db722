package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.App;

import log.Logger;

/**
 * 锁屏/亮屏广播监听: screen on, screen off and unlock. When the screen comes back (on or
 * unlocked) the app is marked screen-aware again; a reconnect success clears the mark.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("LockScreenReceiver action=%s", action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            App.getInstance().setScreenAware(true);
        }
    }
}
