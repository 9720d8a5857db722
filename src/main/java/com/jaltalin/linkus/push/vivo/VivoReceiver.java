/*
 * Handles Vivo push callbacks. The only thing passed on to the app is a non-empty registration id,
 * sent to MessageChannelRegistry under "vivo". Pass-through messages and notification clicks are
 * only logged after the superclass handles them.
 */
package com.jaltalin.linkus.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import log.Logger;

import app.push.MessageChannelRegistry;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

/**
 * Vivo push
 */

public class VivoReceiver extends OpenClientPushMessageReceiver {

    /**
     * Receives the registration id (token)
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context, s);
        // A null or empty registration id is dropped here, so no "vivo" channel entry is made for
        // it.
        if (!TextUtils.isEmpty(s)) {
            MessageChannelRegistry.dispatch("vivo", s);
            Logger.info("VIVO token=="+s);
        }
    }

    /**
     * Pass-through message
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage vivoTransmissionMessage) {
        super.onTransmissionMessage(context, vivoTransmissionMessage);
        // The message body and its params are written to the debug log only. Nothing here forwards
        // them to PushMessageHandler.
        Logger.debug("VIVO onTransmissionMessage=="+vivoTransmissionMessage.getMessage()+"\n"+vivoTransmissionMessage.getParams());
    }

    /**
     * Notification clicked
     */
    @Override
    public void  onNotificationMessageClicked(Context context, UPSNotificationMessage vivoNotificationMessage) {
        super.onNotificationMessageClicked(context, vivoNotificationMessage);
        // Click details are logged through the message's toString and are not dispatched.
        Logger.debug("VIVO onNotificationMessageClicked=="+vivoNotificationMessage.toString());
    }
}
