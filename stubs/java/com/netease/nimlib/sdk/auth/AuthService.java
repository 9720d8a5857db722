package com.netease.nimlib.sdk.auth;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {
    /** Logs the account in to the local store: an account and a token are needed (302 otherwise). */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        LocalFuture<LoginInfo> future = new LocalFuture<>();
        if (info == null || android.text.TextUtils.isEmpty(info.getAccount()) || android.text.TextUtils.isEmpty(info.getToken())) {
            future.fail(302);
        } else {
            ImStore.get().login(info.getAccount());
            future.succeed(info);
        }
        return future;
    }

    public void logout() {
        ImStore.get().login(null);
    }
}
