package msgnotify;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import log.Logger;

/**
 * The message-notification settings: whether chat messages notify at all ("msg_notify") and
 * whether they still notify while a web or desktop client is online ("msg_notify_webonline").
 * The settings screen offers them only while IM is shown.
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

    public void setMsgNotify(boolean enabled, MsgNotifyListener listener) {
        Logger.info("setMsgNotify enabled=" + enabled);
        PreferenceUtils.putBoolean("msg_notify", enabled);
        listener.onSuccess();
    }

    public void setWebOnlineNotify(boolean enabled) {
        Logger.info("setWebOnlineNotify enabled=" + enabled);
        PreferenceUtils.putBoolean("msg_notify_webonline", enabled);
    }
}
