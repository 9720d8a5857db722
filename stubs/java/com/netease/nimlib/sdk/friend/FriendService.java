package com.netease.nimlib.sdk.friend;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class FriendService {
    /** Mutes (notify false) or unmutes the messages of one account. */
    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        ImStore.get().setMessageNotify(account, notify);
        return LocalFuture.done(null);
    }

    public boolean isNeedMessageNotify(String account) {
        return ImStore.get().isNeedMessageNotify(account);
    }
}
