package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import stubs.push.PushSdkReceivers;

/**
 * Stand-in for Xiaomi Push's com.xiaomi.mipush.sdk.PushMessageReceiver (not served here; Xiaomi's
 * push server can't be reached). The app's subclass is found, as the SDK finds it, by the manifest
 * receiver that handles "com.xiaomi.mipush.RECEIVE_MESSAGE"; a new instance gets each broadcast,
 * and onReceive hands it to the callback for its kind. {@link #deliver} is the stand-in's entry
 * point for a pass-through message that Xiaomi would push, {@link #clickNotification} for the user
 * tapping a notification Xiaomi showed.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String KEY_TYPE = "message_type";
    private static final String KEY_MESSAGE = "key_message";
    private static final String KEY_COMMAND = "key_command";
    private static final int TYPE_PASS_THROUGH = 1;
    private static final int TYPE_NOTIFICATION_CLICKED = 2;
    private static final int TYPE_COMMAND = 3;

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(KEY_TYPE, 0)) {
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
                break;
            case TYPE_COMMAND:
                MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
                onCommandResult(context, command);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands a pass-through message (its content and extras, as Xiaomi would push them) to the
     * app's receiver. Returns false when the app declares no such receiver.
     */
    public static boolean deliver(Context context, String content, Map<String, String> extra) {
        return PushSdkReceivers.broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(KEY_TYPE, TYPE_PASS_THROUGH)
                .putExtra(KEY_MESSAGE, new MiPushMessage(content, extra)));
    }

    /**
     * The user taps a notification Xiaomi showed (its content and extras): the app's receiver is
     * told. Returns false when the app declares no such receiver.
     */
    public static boolean clickNotification(Context context, String content, Map<String, String> extra) {
        return PushSdkReceivers.broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(KEY_TYPE, TYPE_NOTIFICATION_CLICKED)
                .putExtra(KEY_MESSAGE, new MiPushMessage(content, extra)));
    }

    static boolean deliverCommand(Context context, MiPushCommandMessage command) {
        return PushSdkReceivers.broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(KEY_TYPE, TYPE_COMMAND)
                .putExtra(KEY_COMMAND, command));
    }
}
