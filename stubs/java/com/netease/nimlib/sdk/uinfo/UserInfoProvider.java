package com.netease.nimlib.sdk.uinfo;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** The app gives the names and avatars of accounts (used for notification texts). */
public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
