/*
 * Wraps index search hits grouped by session. The constructor swaps a null map for an empty one,
 * then copies its keys into a list and builds a second map from each session to the messages its
 * records carry. Both derived collections are filled once during construction, and the getters
 * only read them.
 */
package com.netease.nimlib.lucene.result;

import androidx.annotation.NonNull;

import com.netease.nimlib.util.AppLog;
import com.netease.nimlib.sdk.lucene.model.SearchMessagesIndexResult;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.SessionKey;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageIndexResult implements SearchMessagesIndexResult {

    @NonNull
    private final Map<SessionKey, List<MsgIndexRecord>> recordsBySession;
    @NonNull
    private final List<SessionKey> sessionKeys;
    @NonNull
    private final Map<SessionKey, List<IMMessage>> messagesBySession;

    public MessageIndexResult(@NonNull Map<SessionKey, List<MsgIndexRecord>> recordsBySession) {
        this.recordsBySession = recordsBySession == null ? new HashMap<SessionKey, List<MsgIndexRecord>>() : recordsBySession;
        this.sessionKeys = new ArrayList<>();
        this.messagesBySession = new HashMap<>();
        // Both helpers read recordsBySession, so they must run after it is assigned.
        collectSessionKeys();
        fillMessages();
    }

    private void collectSessionKeys() {
        if (!recordsBySession.isEmpty()) {
            // The keys are copied into the list once, so later changes to the map do not reach
            // sessionKeys.
            sessionKeys.addAll(recordsBySession.keySet());
        }
    }


    @Override
    public int getMessageCount(@NonNull SessionKey sessionKey) {
        // Counts whatever getMessages returns, which is null for a session absent from
        // messagesBySession.
        return AppLog.sizeOf(getMessages(sessionKey));
    }

    @Override
    public Map<SessionKey, List<MsgIndexRecord>> getMessageRecords() {
        return recordsBySession;
    }

    @Override
    public List<IMMessage> getMessages(@NonNull SessionKey sessionKey) {
        // Null when the session had no records or when its converted list came out empty.
        return messagesBySession.get(sessionKey);
    }

    @Override
    public List<SessionKey> getSessionKeys() {
        return sessionKeys;
    }

    @Override
    public boolean isEmpty() {
        return recordsBySession.isEmpty();
    }

    @Override
    public boolean isWithMessage() {
        // Can be false while isEmpty is also false, because sessions whose records yield no
        // messages get no entry here.
        return !messagesBySession.isEmpty();
    }

    private void fillMessages() {
        Map<SessionKey, List<IMMessage>> fill = convertRecords(recordsBySession);
        messagesBySession.putAll(fill);
    }


    // region convert records to messages
    private Map<SessionKey, List<IMMessage>> convertRecords(Map<SessionKey, List<MsgIndexRecord>> recordsBySource) {
        Map<SessionKey, List<IMMessage>> result = new HashMap<>();
        if (recordsBySource == null || recordsBySource.isEmpty()) {
            return result;
        }
        for (Map.Entry<SessionKey, List<MsgIndexRecord>> entry : recordsBySource.entrySet()) {
            List<IMMessage> list = AppLog.map(entry.getValue(),
                    true, record -> toMessage(record)
            );
            // Skipping empty lists keeps messagesBySession free of sessions that have nothing to
            // show.
            if (AppLog.isNotEmpty(list)) {
                result.put(entry.getKey(), list);
            }
        }

        return result;
    }

    private static IMMessage toMessage(MsgIndexRecord record) {
        // A null record maps to a null message.
        if (record == null) {
            return null;
        }
        return record.getMessage();
    }

    // endregion
}
