package task;

import android.app.Application;

import com.jaltalin.linkus.libs.utils.NotificationUtils;

import app.base.BaseComponent;

/**
 * The part of the start that is run again after an account change: the notification channels
 * are created anew for the account now in use.
 */
public class StartupTask extends BaseComponent {

    public StartupTask() {
    }

    @Override
    public void onCreate(Application application) {
        NotificationUtils.createNotificationChannels(application);
    }
}
