package com.netease.nimlib.sdk.lucene.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.SessionKey;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;
import java.util.Map;

public interface SearchMessagesIndexResult {
    int getMessageCount(SessionKey sessionKey);

    Map<SessionKey, List<MsgIndexRecord>> getMessageRecords();

    List<IMMessage> getMessages(SessionKey sessionKey);

    List<SessionKey> getSessionKeys();

    boolean isEmpty();

    boolean isWithMessage();
}
