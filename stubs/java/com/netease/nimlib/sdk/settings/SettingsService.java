package com.netease.nimlib.sdk.settings;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class SettingsService {
    /** Whether pushes still go to the phone while a desktop/web client is online. */
    public boolean isMultiportPushOpen() {
        return ImStore.get().multiportPushOpen;
    }

    /** on: no pushes to the phone while a desktop/web client is online. */
    public InvocationFuture<Void> updateMultiportPushConfig(boolean on) {
        ImStore.get().multiportPushOpen = on;
        return LocalFuture.done(null);
    }
}
