package com.netease.nimlib.lucene.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.nimlib.service.BaseService;
import com.netease.nimlib.log.ContactsManager;
import com.netease.nimlib.lucene.common.CallInComingTask;
import com.netease.nimlib.lucene.common.ContactItem2;
import com.netease.nimlib.lucene.index.LuceneIndexManager;
import com.netease.nimlib.lucene.index.LuceneStorage;
import com.netease.nimlib.lucene.result.MessageIndexResult;
import com.netease.nimlib.search.convert.SearchResultConverter;
import com.netease.nimlib.util.AppLog;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.lucene.model.SearchMessagesIndexOption;
import com.netease.nimlib.sdk.lucene.model.SearchMessagesIndexResult;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.SessionKey;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link com.netease.nimlib.sdk.lucene.LuceneService} 的实现
 */

public class LuceneServiceImpl extends BaseService implements LuceneService {

    // region 索引搜索功能
    @Override
    public InvocationFuture<SearchMessagesIndexResult> searchMessagesIndex(SearchMessagesIndexOption option) {
        // An invalid option sends code 414 with no result. Every path returns null; the outcome
        // reaches the caller only through request().
        if (option == null || !option.isValid()) {
            request().code(414).send();
            return null;
        }
        SessionKey sessionKey = option.getSessionKey();
        MessageIndexResult result;
        if (sessionKey == null) {
            // Limit 0 is passed here. buildRecordMap then uses each returned record to run a
            // separate search for that record's session.
            List<MsgIndexRecord> records = searchAllSessionRecords(option.getQuery(), 0);
            Map<SessionKey, List<MsgIndexRecord>> recordMap = buildRecordMap(records);
            result = new MessageIndexResult(recordMap);
        } else {
            List<MsgIndexRecord> records = searchSessionBlock(option.getQuery(),
                    sessionKey.getSessionType(),
                    sessionKey.getSessionId());
            // The key is added even when records is null (service unavailable or empty query), so
            // it still appears in getSessionKeys().
            Map<SessionKey, List<MsgIndexRecord>> recordMap = new HashMap<>();
            recordMap.put(sessionKey, records);
            result = new MessageIndexResult(recordMap);
        }
        request().code(200).result(result).send();
        return null;
    }

    /**
     * 根据 {@link MsgIndexRecord} 列表中的会话信息，搜索各会话命中的消息索引
     */
    @NonNull
    private Map<SessionKey, List<MsgIndexRecord>> buildRecordMap(final @Nullable List<MsgIndexRecord> list) {
        Map<SessionKey, List<MsgIndexRecord>> map = new HashMap<>();
        if (AppLog.isEmpty(list)) {
            return map;
        }
        // Each record from the cross-session search is treated as a per-session summary. Its
        // session, query and count drive a search with a null cursor capped at count; a count of 3
        // fetches at most 3 hits for that session.
        for (MsgIndexRecord timeMessageWrap : list) {
            if (timeMessageWrap == null) {
                // Null entries are skipped without logging.
                continue;
            }
            SessionTypeEnum sessionType = timeMessageWrap.getSessionType();
            String sessionId = timeMessageWrap.getSessionId();
            SessionKey sessionKey = new SessionKey(sessionType, sessionId);
            String query = timeMessageWrap.getQuery();
            int count = timeMessageWrap.getCount();
            List<MsgIndexRecord> records = SearchResultConverter.convert(LuceneIndexManager
                    .getInstance()
                    .searchNextPage(
                            query, sessionType, sessionId,
                            null, count), query);
            // A session whose search returns null is logged and dropped, so the map can hold fewer
            // sessions than the input list.
            if (records == null) {
                ContactsManager.log("fillMessageRecords with messageIndex is null. sessionIndexRecord is %s", timeMessageWrap);
                continue;
            }
            map.put(sessionKey, records);
        }
        return map;
    }

    /**
     * 在所有会话中根据 {@code query} 搜索消息索引
     *
     * @param query 搜索关键字
     * @param limit 返回的最大数量
     */
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit) {
        List<MsgIndexRecord> list = searchAllSessionRecords(query, limit);
        // The list can be null (service unavailable or empty query), and null is sent as the data.
        request().data(list).send();
        return null;
    }

    /**
     * 在所有会话中根据 {@code query} 搜索消息索引
     *
     * @param query 搜索关键字
     * @param limit 返回的最大数量
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    @Override
    public List<MsgIndexRecord> searchAllSessionBlock(String query, int limit) {
        return searchAllSessionRecords(query, limit);
    }

    /**
     * 在某个会话中根据 {@code query} 搜索消息索引，不分页
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     */
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSession(String query, SessionTypeEnum sessionType, String sessionId) {
        List<MsgIndexRecord> list = searchSessionRecords(query, sessionType, sessionId);
        request().data(list).send();
        return null;
    }

    /**
     * 在某个会话中根据 {@code query} 搜索消息索引，不分页
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    @Override
    public List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId) {
        return searchSessionRecords(query, sessionType, sessionId);
    }

    /**
     * 统计在某个会话下根据关键字 {@code query} 命中的消息索引总数
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @return 命中总数
     */
    @Override
    public int searchSessionMatchCount(String query, SessionTypeEnum sessionType, String sessionId) {
        // Every search entry point shares these two guards. Counting methods return 0 and list
        // methods return null, so a 0 here does not tell "no hits" apart from "unavailable".
        if (!CallInComingTask.isAvailable()) {
            return 0;
        }
        if (TextUtils.isEmpty(query)) {
            return 0;
        }
        return LuceneIndexManager.getInstance().countMatches(query, sessionType, sessionId);
    }

    /**
     * 在某个会话中根据 {@code query} 分页搜索消息索引
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @param lastRecord  上一次搜索的最后一个 {@link MsgIndexRecord}
     * @param limit       这次搜索返回的最大数量
     */
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSessionNextPage(String query,
                                                                        SessionTypeEnum sessionType, String sessionId, MsgIndexRecord lastRecord, int limit) {
        List<MsgIndexRecord> list = searchSessionNextPageBlock(query, sessionType, sessionId, lastRecord, limit);
        request().data(list).send();
        return null;
    }


    /**
     * 在某个会话中根据 {@code query} 分页搜索消息索引
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @param lastRecord  上一次搜索的最后一个 {@link MsgIndexRecord}
     * @param limit       这次搜索返回的最大数量
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    @Override
    public List<MsgIndexRecord> searchSessionNextPageBlock(String query,
                                                           SessionTypeEnum sessionType, String sessionId, MsgIndexRecord lastRecord, int limit) {
        // Returns null, not an empty list, when a guard fails.
        if (!CallInComingTask.isAvailable()) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // A null lastRecord passes a null cursor, the same call buildRecordMap makes for each
        // session.
        NIMIndexRecord record = lastRecord == null ? null : lastRecord.getRecord();
        List<MsgIndexRecord> list = SearchResultConverter.convert(
                LuceneIndexManager.getInstance().searchNextPage(query, sessionType, sessionId,
                        record, limit), query);
        return list;
    }


    /**
     * 在某个会话中根据 {@code query} 分页搜索消息索引
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @param offset      偏移量
     * @param limit       这次搜索返回的最大数量
     */
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchSessionPage(String query,
                                                                    SessionTypeEnum sessionType, String sessionId, int offset, int limit) {
        List<MsgIndexRecord> list = searchSessionPageBlock(query, sessionType, sessionId, offset, limit);
        request().data(list).send();
        return null;
    }


    /**
     * 在某个会话中根据 {@code query} 分页搜索消息索引
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @param offset      偏移量
     * @param limit       这次搜索返回的最大数量
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    @Override
    public List<MsgIndexRecord> searchSessionPageBlock(String query,
                                                       SessionTypeEnum sessionType, String sessionId, int offset, int limit) {
        if (!CallInComingTask.isAvailable()) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        List<MsgIndexRecord> list = SearchResultConverter.convert(
                LuceneIndexManager.getInstance().searchPage(query, sessionType, sessionId,
                        offset, limit), query);
        return list;
    }


    /**
     * 搜索关键字在会话 {@code sessionType/sessionId} 下对应的总页数
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @param pageSize    每页的条数
     * @return 总页数
     */
    @Override
    public int searchSessionPageCount(String query,
                                      SessionTypeEnum sessionType, String sessionId, int pageSize) {
        // Returns 0 pages when a guard fails, whatever the pageSize.
        if (!CallInComingTask.isAvailable()) {
            return 0;
        }
        if (TextUtils.isEmpty(query)) {
            return 0;
        }
        int count =
                LuceneIndexManager.getInstance().countPage(query, sessionType, sessionId,
                        pageSize);
        return count;
    }

    // endregion

    // region 索引管理功能
    @Override
    public long getCacheSize() {
        // 0 is also returned when the service is unavailable, so it does not prove the index
        // folder is empty.
        if (!CallInComingTask.isAvailable()) {
            return 0;
        }
        return ContactItem2.getFolderSize(new File(LuceneStorage.getIndexPath()));
    }

    @Override
    public void clearCache() {
        // Does nothing, and reports nothing, when the service is unavailable.
        if (!CallInComingTask.isAvailable()) {
            return;
        }
        LuceneIndexManager.getInstance().clear();
    }
    // endregion

    // region 私有方法

    /**
     * 在所有会话中根据 {@code query} 搜索消息索引
     *
     * @param query 搜索关键字
     * @param limit 这次搜索返回的最大数量
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    private List<MsgIndexRecord> searchAllSessionRecords(String query, int limit) {
        // Both public all-session paths and searchMessagesIndex go through here, so they share the
        // guards and the null result.
        if (!CallInComingTask.isAvailable()) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        List<MsgIndexRecord> list = SearchResultConverter.convert(
                LuceneIndexManager.getInstance().searchAll(query, limit), query);
        return list;
    }

    /**
     * 在某个会话中根据 {@code query} 搜索消息索引，不分页
     *
     * @param query       搜索关键字
     * @param sessionType 会话类型
     * @param sessionId   会话 id
     * @return 搜索结果，用 {@link MsgIndexRecord} 呈现
     */
    private List<MsgIndexRecord> searchSessionRecords(String query, SessionTypeEnum sessionType, String sessionId) {
        // A null result, not an empty list, signals a failed guard; searchMessagesIndex still
        // stores it under its session key.
        if (!CallInComingTask.isAvailable()) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        List<MsgIndexRecord> list = SearchResultConverter.convert(
                LuceneIndexManager.getInstance().searchSession(query, sessionType, sessionId), query);
        return list;
    }

    // endregion
}
