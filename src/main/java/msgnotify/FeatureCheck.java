package msgnotify;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;

import app.login.ConversationManager;
import log.Logger;

/**
 * The message-notification settings: whether chat messages notify at all ("msg_notify") and
 * whether they still notify while a web or desktop client is online ("msg_notify_webonline").
 * Each change goes to the PBX, which pushes messages by them, and while IM runs with multi-port
 * also to IM (do-not-disturb and the desktop-online push), whose settings the screen then reads.
 */
public class FeatureCheck {
    private static final FeatureCheck INSTANCE = new FeatureCheck();

    private FeatureCheck() {
    }

    public static FeatureCheck getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ImCache.isShowIm();
    }

    private static boolean imMultiport() {
        return ImCache.isShowIm() && App.getInstance().isImMultiEnabled();
    }

    /** The PBX takes the switch first; refused, the old value is kept and the listener fails. */
    public void setMsgNotify(boolean enabled, MsgNotifyListener listener) {
        Logger.info("setMsgNotify enabled=" + enabled);
        PreferenceUtils.putBoolean("msg_notify", enabled);
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ConversationManager.getInstance().syncMsgNotify();
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                if (!synced) {
                    PreferenceUtils.putBoolean("msg_notify", !enabled);
                    listener.onFailure();
                    return;
                }
                if (imMultiport()) {
                    NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
                    NIMClient.getService(MixPushService.class).setPushNoDisturbConfig(!enabled,
                            config == null ? null : config.getStartTime(), config == null ? null : config.getStopTime());
                    NIMClient.toggleNotification(enabled);
                }
                listener.onSuccess();
            }
        }.executeParallel();
    }

    public void setWebOnlineNotify(boolean enabled) {
        Logger.info("setWebOnlineNotify enabled=" + enabled);
        PreferenceUtils.putBoolean("msg_notify_webonline", enabled);
        if (imMultiport()) {
            // on: the phone gets no pushes while a desktop client is online
            NIMClient.getService(SettingsService.class).updateMultiportPushConfig(!enabled);
        }
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ConversationManager.getInstance().syncMsgNotify();
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                if (!synced) {
                    PreferenceUtils.putBoolean("msg_notify_webonline", !enabled);
                    if (imMultiport()) {
                        NIMClient.getService(SettingsService.class).updateMultiportPushConfig(enabled);
                    }
                }
            }
        }.executeParallel();
    }
}
