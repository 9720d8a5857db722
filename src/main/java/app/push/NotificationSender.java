/*
 * Declares the one voicemail-notification method that NotificationBuilder implements.
 */
package app.push;

import android.content.Context;

public interface NotificationSender {

    void showVoicemailNotification(Context context, String title, String text);
}
