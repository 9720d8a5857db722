package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import stubs.push.PushSdkReceivers;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

/**
 * Stand-in for vivo Push's com.vivo.push.sdk.OpenClientPushMessageReceiver (not served here;
 * vivo's push server can't be reached). The app's subclass is found, as the SDK finds it, by the
 * manifest receiver that handles "com.vivo.pushclient.action.RECEIVE"; a new instance gets each
 * broadcast, and onReceive hands it to the callback for its kind (registration id, pass-through
 * message, tapped notification). {@link #deliver} is the stand-in's entry point for a pass-through
 * message that vivo would push.
 */
public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    private static final String KEY_TYPE = "vivo_push_type";
    private static final String KEY_PAYLOAD = "vivo_push_payload";
    private static final int TYPE_REG_ID = 1;
    private static final int TYPE_TRANSMISSION = 2;
    private static final int TYPE_NOTIFICATION_CLICKED = 3;

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(KEY_TYPE, 0)) {
            case TYPE_REG_ID:
                onReceiveRegId(context, intent.getStringExtra(KEY_PAYLOAD));
                break;
            case TYPE_TRANSMISSION:
                onTransmissionMessage(context, (UnvarnishedMessage) intent.getSerializableExtra(KEY_PAYLOAD));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra(KEY_PAYLOAD));
                break;
            default:
                break;
        }
    }

    /**
     * Hands a pass-through message (its text and parameters, as vivo would push them) to the
     * app's receiver. Returns false when the app declares no such receiver.
     */
    public static boolean deliver(Context context, String message, Map<String, String> params) {
        return PushSdkReceivers.broadcast(context, new Intent(ACTION_RECEIVE)
                .putExtra(KEY_TYPE, TYPE_TRANSMISSION)
                .putExtra(KEY_PAYLOAD, new UnvarnishedMessage(message, params)));
    }

    /** A registration id, handed to the app's receiver. */
    public static boolean deliverRegId(Context context, String regId) {
        return PushSdkReceivers.broadcast(context, new Intent(ACTION_RECEIVE)
                .putExtra(KEY_TYPE, TYPE_REG_ID)
                .putExtra(KEY_PAYLOAD, regId));
    }
}
