package com.netease.nimlib.search.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/** One index hit: a message of a session (or, in an all-session search, a session with count hits whose newest is message). */
public class NIMIndexRecord implements Serializable {
    public final SessionTypeEnum sessionType;
    public final String sessionId;
    public final IMMessage message;
    public final int count;

    public NIMIndexRecord(SessionTypeEnum sessionType, String sessionId, IMMessage message, int count) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.message = message;
        this.count = count;
    }
}
