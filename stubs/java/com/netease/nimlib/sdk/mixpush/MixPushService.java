package com.netease.nimlib.sdk.mixpush;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;

public class MixPushService {
    /** Turns the push channel on or off; on, it asks the app for its push token. */
    public InvocationFuture<Void> enable(boolean enable) {
        ImStore.get().enablePush(enable);
        return LocalFuture.done(null);
    }

    public NoDisturbConfig getPushNoDisturbConfig() {
        return ImStore.get().noDisturbConfig;
    }

    /** Do-not-disturb for pushes and notifications: while open, arriving messages notify nothing. */
    public InvocationFuture<Void> setPushNoDisturbConfig(boolean open, String startTime, String stopTime) {
        ImStore.get().noDisturbConfig.setOpen(open);
        return LocalFuture.done(null);
    }
}
