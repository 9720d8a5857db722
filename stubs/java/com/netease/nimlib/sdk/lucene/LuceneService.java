package com.netease.nimlib.sdk.lucene;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.lucene.model.SearchMessagesIndexOption;
import com.netease.nimlib.sdk.lucene.model.SearchMessagesIndexResult;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

/** Full-text search over the stored messages; the tree holds its implementation (com.netease.nimlib.lucene.service.LuceneServiceImpl). */
public interface LuceneService {
    InvocationFuture<SearchMessagesIndexResult> searchMessagesIndex(SearchMessagesIndexOption option);

    InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit);

    List<MsgIndexRecord> searchAllSessionBlock(String query, int limit);

    InvocationFuture<List<MsgIndexRecord>> searchSession(String query, SessionTypeEnum sessionType, String sessionId);

    List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId);

    int searchSessionMatchCount(String query, SessionTypeEnum sessionType, String sessionId);

    InvocationFuture<List<MsgIndexRecord>> searchSessionNextPage(String query, SessionTypeEnum sessionType, String sessionId, MsgIndexRecord lastRecord, int limit);

    List<MsgIndexRecord> searchSessionNextPageBlock(String query, SessionTypeEnum sessionType, String sessionId, MsgIndexRecord lastRecord, int limit);

    InvocationFuture<List<MsgIndexRecord>> searchSessionPage(String query, SessionTypeEnum sessionType, String sessionId, int offset, int limit);

    List<MsgIndexRecord> searchSessionPageBlock(String query, SessionTypeEnum sessionType, String sessionId, int offset, int limit);

    int searchSessionPageCount(String query, SessionTypeEnum sessionType, String sessionId, int pageSize);

    long getCacheSize();

    void clearCache();
}
