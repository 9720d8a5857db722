package com.netease.nimlib.sdk.msg.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Objects;

public class SessionKey implements Serializable {
    private final SessionTypeEnum sessionType;
    private final String sessionId;

    public SessionKey(SessionTypeEnum sessionType, String sessionId) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SessionKey)) {
            return false;
        }
        SessionKey k = (SessionKey) o;
        return sessionType == k.sessionType && Objects.equals(sessionId, k.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionType, sessionId);
    }

    @Override
    public String toString() {
        return sessionType + "/" + sessionId;
    }
}
