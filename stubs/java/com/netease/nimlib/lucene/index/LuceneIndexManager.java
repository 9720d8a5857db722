package com.netease.nimlib.lucene.index;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.text.TextUtils;

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.SessionKey;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The message index: the text messages of the store whose content holds the query (case-insensitive), newest first. */
public class LuceneIndexManager {
    private static final LuceneIndexManager INSTANCE = new LuceneIndexManager();

    public static LuceneIndexManager getInstance() {
        return INSTANCE;
    }

    private List<IMMessage> hits(String query, SessionTypeEnum type, String sessionId) {
        List<IMMessage> list = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT);
        List<IMMessage> all = ImStore.get().allMessages();
        for (int i = all.size() - 1; i >= 0; i--) {
            IMMessage m = all.get(i);
            if (m.getMsgType() != MsgTypeEnum.text || m.getContent() == null || m.getTime() < ImStore.get().indexClearedBefore) {
                continue;
            }
            if (type != null && (m.getSessionType() != type || !TextUtils.equals(m.getSessionId(), sessionId))) {
                continue;
            }
            if (m.getContent().toLowerCase(Locale.ROOT).contains(q)) {
                list.add(m);
            }
        }
        return list;
    }

    private static List<NIMIndexRecord> records(List<IMMessage> messages) {
        List<NIMIndexRecord> list = new ArrayList<>();
        for (IMMessage m : messages) {
            list.add(new NIMIndexRecord(m.getSessionType(), m.getSessionId(), m, 1));
        }
        return list;
    }

    /** One record per session that has hits, with the hit count and the newest hit; limit &lt;= 0: all sessions. */
    public List<NIMIndexRecord> searchAll(String query, int limit) {
        Map<SessionKey, List<IMMessage>> bySession = new LinkedHashMap<>();
        for (IMMessage m : hits(query, null, null)) {
            SessionKey k = new SessionKey(m.getSessionType(), m.getSessionId());
            List<IMMessage> l = bySession.get(k);
            if (l == null) {
                l = new ArrayList<>();
                bySession.put(k, l);
            }
            l.add(m);
        }
        List<NIMIndexRecord> list = new ArrayList<>();
        for (Map.Entry<SessionKey, List<IMMessage>> e : bySession.entrySet()) {
            if (limit > 0 && list.size() >= limit) {
                break;
            }
            list.add(new NIMIndexRecord(e.getKey().getSessionType(), e.getKey().getSessionId(), e.getValue().get(0), e.getValue().size()));
        }
        return list;
    }

    public List<NIMIndexRecord> searchSession(String query, SessionTypeEnum type, String sessionId) {
        return records(hits(query, type, sessionId));
    }

    /** Hits after lastRecord (null: from the newest), at most limit (&lt;= 0: all). */
    public List<NIMIndexRecord> searchNextPage(String query, SessionTypeEnum type, String sessionId, NIMIndexRecord lastRecord, int limit) {
        List<IMMessage> all = hits(query, type, sessionId);
        int from = 0;
        if (lastRecord != null && lastRecord.message != null) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).isTheSame(lastRecord.message)) {
                    from = i + 1;
                    break;
                }
            }
        }
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        return records(from >= to ? new ArrayList<>() : all.subList(from, to));
    }

    public List<NIMIndexRecord> searchPage(String query, SessionTypeEnum type, String sessionId, int offset, int limit) {
        List<IMMessage> all = hits(query, type, sessionId);
        int from = Math.max(0, offset);
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        return records(from >= to ? new ArrayList<>() : all.subList(from, to));
    }

    public int countMatches(String query, SessionTypeEnum type, String sessionId) {
        return hits(query, type, sessionId).size();
    }

    public int countPage(String query, SessionTypeEnum type, String sessionId, int pageSize) {
        int n = countMatches(query, type, sessionId);
        return pageSize <= 0 ? (n > 0 ? 1 : 0) : (n + pageSize - 1) / pageSize;
    }

    /** Empties the index: messages stored so far are no longer found. */
    public void clear() {
        ImStore.get().indexClearedBefore = System.currentTimeMillis() + 1;
    }
}
