package com.jaltalin.linkus.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import log.Logger;

import app.push.MessageChannelRegistry;

import t2.c_2;
import t2.d_2;

/**
 * Vivo push
 */

public class VivoReceiver extends OpenClientPushMessageReceiver {

    /**
     * Receives the registration id (token)
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
        // The base receiver always runs. Empty ids are not dispatched to the registry.
        super.onReceiveRegId(context, s);
        if (!TextUtils.isEmpty(s)) {
            MessageChannelRegistry.dispatch("vivo", s);
            Logger.info("VIVO token=="+s);
        }
    }

    /**
     * Pass-through message
     */
    @Override
    public void onTransmissionMessage(Context context, d_2 vivoTransmissionMessage) {
        super.onTransmissionMessage(context, vivoTransmissionMessage);
        // Pass-through messages are only logged here and never reach the push handler.
        Logger.debug("VIVO onTransmissionMessage=="+vivoTransmissionMessage.a()+"\n"+vivoTransmissionMessage.j());
    }

    /**
     * Notification clicked
     */
    @Override
    public void  onNotificationMessageClicked(Context context, c_2 vivoNotificationMessage) {
        super.onNotificationMessageClicked(context, vivoNotificationMessage);
        // A notification click is only logged. No push message is built from it.
        Logger.debug("VIVO onNotificationMessageClicked=="+vivoNotificationMessage.toString());
    }
}
