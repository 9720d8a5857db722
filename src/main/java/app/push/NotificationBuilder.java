/*
 * Builds the PendingIntent for each kind of notification (voicemail, expired login, new chat
 * message, missed call) and posts it through NotificationUtils.showNotification. Voicemail, login
 * and missed-call notifications use fixed request codes. With FLAG_UPDATE_CURRENT, a later
 * notification of the same kind reuses the earlier PendingIntent and carries the new extras.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.daren.ring.R;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.message.MessageActivity;

import log.Logger;
import app.support.AppManager;

public class NotificationBuilder implements NotificationSender {

    @Override
    public void showVoicemailNotification(Context context, String title, String text) {
        Intent it = new Intent();
        it.setClass(context, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The caller's title travels only as the "from" extra; the visible title comes from a
        // string resource, and text is the body.
        it.putExtra("from", title);
        // Two voicemails in a row both use request code 5 with equal intents, so the first
        // notification's PendingIntent now carries the second one's "from" extra.
        PendingIntent pi = PendingIntent.getActivity(context, 5, it, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils.showNotification(context, pi, NotificationUtils.nextNotificationId(), context.getResources().getString(R.string.voicemail_new_voicemail), text, "com.jaltalin.linkus.voice_mail", 5);
    }

    public void showLoginExpired(Context context, String content) {
        Intent it = new Intent();
        it.setClass(context, LoginActivity.class);
        it.putExtra("msg", content);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // addNextIntentWithParentStack also pushes the parent activities declared for
        // LoginActivity, so Back leads through them.
        taskStackBuilder.addNextIntentWithParentStack(it);
        String title = context.getString(R.string.login_exception);
        PendingIntent pi = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils.showNotification(context, pi, NotificationUtils.nextNotificationId(), title, content, "com.jaltalin.linkus.re_user_login", 6);
    }

    public void showNewMessage(Context content, String title, String text, long cnvId) {
        Intent listIntent = new Intent(content, MainActivity.class);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listIntent.putExtra("from", "new message");
        Intent messageIntent = new Intent(content, MessageActivity.class);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageIntent.putExtra("cnv_id", cnvId);
        messageIntent.putExtra("name", title);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(content);
        // The stack puts MainActivity under MessageActivity, so Back from the conversation returns
        // to the main screen.
        taskStackBuilder.addNextIntent(listIntent);
        taskStackBuilder.addNextIntent(messageIntent);
        // The conversation id is narrowed to int for the request code, so ids that differ only
        // above the low 32 bits, such as 1 and 4294967297, share one PendingIntent.
        PendingIntent pi = taskStackBuilder.getPendingIntent((int) cnvId, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils.showNotification(content, pi, NotificationUtils.nextNotificationId(), title, text, "com.jaltalin.linkus.push_message", 8);
    }

    public void showMissedCall(Context context, String title, String number, int notifyType, int callId) {
        // Only notifyType 1 posts a notification; any other type is only logged.
        if (notifyType == 1) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", title);
            // The literal number "Conference" is shown as a localized label; any other number goes
            // through AppManager.getDisplayName.
            String showNumber = "Conference".equals(number) ? context.getString(R.string.conference_conference) : AppManager.getDisplayName(number);
            PendingIntent pi = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification id is callId rather than a fresh id from nextNotificationId.
            NotificationUtils.showNotification(context, pi, callId, context.getResources().getString(R.string.cdr_missed_call), showNumber, "com.jaltalin.linkus.miss_call", 4);
        } else {
            Logger.info("missCallNotification type=" + notifyType + " miss call 不显示");
        }
    }

}
