package com.netease.nimlib.sdk.lucene.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.SessionKey;

/** A search: the query, and the session to search in (null: all sessions). */
public class SearchMessagesIndexOption {
    private final String query;
    private final SessionKey sessionKey;

    public SearchMessagesIndexOption(String query, SessionKey sessionKey) {
        this.query = query;
        this.sessionKey = sessionKey;
    }

    public String getQuery() {
        return query;
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(query);
    }
}
