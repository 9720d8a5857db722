package com.netease.nimlib.sdk.search.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A search result: an index record with the query that found it and where the query matched in its text. */
public class MsgIndexRecord implements Serializable {
    private final NIMIndexRecord record;
    private final String query;
    private final List<RecordHitInfo> hitInfo = new ArrayList<>();

    public MsgIndexRecord(NIMIndexRecord record, String query) {
        this.record = record;
        this.query = query;
        String text = getText();
        if (text != null && query != null && !query.isEmpty()) {
            String lower = text.toLowerCase(Locale.ROOT);
            String q = query.toLowerCase(Locale.ROOT);
            int i = lower.indexOf(q);
            while (i >= 0) {
                hitInfo.add(new RecordHitInfo(i, i + q.length() - 1));
                i = lower.indexOf(q, i + q.length());
            }
        }
    }

    public NIMIndexRecord getRecord() {
        return record;
    }

    public String getQuery() {
        return query;
    }

    public SessionTypeEnum getSessionType() {
        return record.sessionType;
    }

    public String getSessionId() {
        return record.sessionId;
    }

    /** Hits in the session (more than 1 only in an all-session search). */
    public int getCount() {
        return record.count;
    }

    public IMMessage getMessage() {
        return record.message;
    }

    public String getText() {
        return record.message == null ? null : record.message.getContent();
    }

    public long getTime() {
        return record.message == null ? 0 : record.message.getTime();
    }

    /** A copy of the hit positions (callers shift them). */
    public List<RecordHitInfo> cloneHitInfo() {
        List<RecordHitInfo> list = new ArrayList<>();
        for (RecordHitInfo h : hitInfo) {
            list.add(new RecordHitInfo(h.start, h.end));
        }
        return list;
    }

    @Override
    public String toString() {
        return "MsgIndexRecord{" + getSessionType() + "/" + getSessionId() + " q=" + query + " count=" + getCount() + "}";
    }
}
