package com.jaltalin.linkus.libs.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.daren.ring.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and posts the app's notifications on their channels: calls, the microphone and
 * keep-alive foreground services, voicemail, missed calls, messages, login notices and
 * downloads. Channel names come from the resources, so createNotificationChannels is run again
 * when the language changes.
 */
public class NotificationUtils {

    public static final String CHANNEL_CALL = "com.jaltalin.linkus.call";
    public static final String CHANNEL_MICROPHONE = "com.jaltalin.linkus.microphone";
    public static final String CHANNEL_KEEP_ALIVE = "com.jaltalin.linkus.keep_alive";
    public static final String CHANNEL_VOICE_MAIL = "com.jaltalin.linkus.voice_mail";
    public static final String CHANNEL_MISS_CALL = "com.jaltalin.linkus.miss_call";
    public static final String CHANNEL_PUSH_MESSAGE = "com.jaltalin.linkus.push_message";
    public static final String CHANNEL_RE_USER_LOGIN = "com.jaltalin.linkus.re_user_login";
    /** Used by the update download's progress notification. */
    public static final String CHANNEL_FOREGROUND = "foreground";

    /** Id of the keep-alive service's notification. */
    public static final int KEEP_ALIVE_NOTIFICATION_ID = 10001;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(20000);

    private static Context appContext;

    private static NotificationManager manager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int smallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /** A fresh id for a notification that must not replace an earlier one. */
    public static int nextNotificationId() {
        return NEXT_ID.getAndIncrement();
    }

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        nm.createNotificationChannel(channel(context, CHANNEL_CALL, R.string.notification_channel_call_utils, NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(channel(context, CHANNEL_MICROPHONE, R.string.notification_channel_microphone_utils, NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(channel(context, CHANNEL_KEEP_ALIVE, R.string.notification_channel_keep_alive_utils, NotificationManager.IMPORTANCE_MIN));
        nm.createNotificationChannel(channel(context, CHANNEL_VOICE_MAIL, R.string.notification_channel_voice_mail_utils, NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(channel(context, CHANNEL_MISS_CALL, R.string.notification_channel_miss_call_utils, NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(channel(context, CHANNEL_PUSH_MESSAGE, R.string.notification_channel_push_message_utils, NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(channel(context, CHANNEL_RE_USER_LOGIN, R.string.notification_channel_re_user_login_utils, NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(channel(context, CHANNEL_FOREGROUND, R.string.notification_channel_foreground_utils, NotificationManager.IMPORTANCE_LOW));
    }

    private static NotificationChannel channel(Context context, String id, int nameRes, int importance) {
        return new NotificationChannel(id, context.getString(nameRes), importance);
    }

    /**
     * Posts a notification that opens pendingIntent and goes away when tapped. type is the
     * notification's kind (4 missed call, 5 voicemail, 6 login, 8 message); it is the tag the
     * notification is posted under.
     */
    public static void showNotification(Context context, PendingIntent pendingIntent, int id, String title,
                                        String content, String channelId, int type) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .build();
        nm.notify(String.valueOf(type), id, notification);
    }

    /**
     * The ongoing notification of the current call, under id. When the user got to the call
     * screen from the notification (notifyClicked) it is updated silently.
     */
    public static void showCallNotification(Context context, PendingIntent pendingIntent, String title,
                                            String content, boolean notifyClicked, int id) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_CALL)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(notifyClicked)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        nm.notify(id, notification);
    }

    /** The notification the microphone foreground service runs under during a call. */
    public static Notification buildMicroPhoneNotification(Context context, PendingIntent pendingIntent, String title) {
        manager(context);
        return new NotificationCompat.Builder(context, CHANNEL_MICROPHONE)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build();
    }

    /**
     * Refreshes the keep-alive notification with the connection state. When keep-alive is off
     * the notification is removed. If the keep-alive service is given, it is kept in the
     * foreground under the new notification.
     */
    public static void updateKeepAliveNotification(Context context, Context service, boolean connected, boolean keepAlive) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        if (!keepAlive) {
            if (service instanceof Service) {
                ((Service) service).stopForeground(true);
            }
            nm.cancel(KEEP_ALIVE_NOTIFICATION_ID);
            return;
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_KEEP_ALIVE)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(connected ? R.string.notification_keep_alive_connected_utils
                        : R.string.notification_keep_alive_disconnected_utils))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        if (service instanceof Service) {
            ((Service) service).startForeground(KEEP_ALIVE_NOTIFICATION_ID, notification);
        } else {
            nm.notify(KEEP_ALIVE_NOTIFICATION_ID, notification);
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = manager(context);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /** Removes every notification the app has posted. */
    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = manager(context);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /** Removes the notifications posted under the tag. */
    public static void cancel(String tag) {
        Context context = appContext;
        if (context == null) {
            return;
        }
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (tag.equals(sbn.getTag())) {
                nm.cancel(sbn.getTag(), sbn.getId());
            }
        }
    }
}
