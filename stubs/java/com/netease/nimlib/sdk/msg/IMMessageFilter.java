package com.netease.nimlib.sdk.msg;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Decides whether a team notification message that arrives is notified (counts as unread). */
public interface IMMessageFilter {
    boolean isNotifiable(IMMessage message);
}
