/*
 * Process-wide singleton that forwards pushes and expired-login notices to one registered
 * PushCallback, or logs when none is set. The callback field is static, so every instance shares
 * whatever setCallback stored last. getInstance uses double-checked locking on the volatile
 * instance field.
 */
package app.push;

import android.content.Context;

import log.Logger;

public class PushMessageHandler {

    private static PushCallback callback;
    private volatile static PushMessageHandler instance;

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            synchronized (PushMessageHandler.class) {
                if (instance == null) {
                    instance = new PushMessageHandler();
                }
            }
        }
        return instance;
    }

    public void notifyLoginExpired(Context context, String msg) {
        if (callback != null) {
            callback.onLoginExpired(context, msg);
        } else {
            Logger.info("PushMessageHandler pushCallback is null");
        }
    }

    public void notifyPush(Context context, PushMessage pushMessage) {
        if (callback != null) {
            callback.onPush(context, pushMessage);
        } else {
            Logger.info("PushMessageHandler pushCallback is null");
        }
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.info("PushMessageHandler finalize");
        instance = new PushMessageHandler();
        getInstance().setCallback(callback);
        super.finalize();
    }
}
