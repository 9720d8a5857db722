package com.netease.nimlib.sdk.msg;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    /** The user is in no session: every message that arrives counts as unread. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "none";
    /** The user looks at all sessions (e.g. the session list): nothing counts as unread. */
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";

    /** The session the user is looking at: messages arriving in it are read at once and its unread count is cleared. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        ImStore.get().setChattingAccount(account, sessionType);
    }

    /** Stores the message, marks it sent and tells the status and recent-contact observers. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return ImStore.get().send(message);
    }

    /** Stores a message made on this side (e.g. a tip) without sending it; notify tells the incoming-message observers. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        ImStore.get().saveLocal(message, notify);
        return LocalFuture.done(null);
    }

    public void updateIMMessageStatus(IMMessage message) {
        ImStore.get().updateStatus(message);
    }

    /** Messages of a session older than the anchor (newest last), at most limit. */
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType, long beforeTime, int limit) {
        return ImStore.get().queryMessages(sessionId, sessionType, beforeTime, limit);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return ImStore.get().queryByUuids(uuids);
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        ImStore.get().clearHistory(account, sessionType);
    }

    public RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        return ImStore.get().queryRecent(contactId, sessionType);
    }

    /** The recent sessions, newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return LocalFuture.done(ImStore.get().queryRecents());
    }

    public List<RecentContact> queryRecentContactsBlock() {
        return ImStore.get().queryRecents();
    }

    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time, boolean saveToDB) {
        return ImStore.get().createEmptyRecent(contactId, sessionType, tag, time, saveToDB);
    }

    public void updateRecentAndNotify(RecentContact recent) {
        ImStore.get().updateRecent(recent);
    }

    /** Deletes the session from the recent list (its messages stay). */
    public void deleteRecentContact2(String contactId, SessionTypeEnum sessionType) {
        ImStore.get().deleteRecent(contactId, sessionType);
    }

    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        ImStore.get().clearUnread(contactId, sessionType);
    }

    /** The sum of the unread counts of all recent sessions (notMute: leave out the muted ones). */
    public int getTotalUnreadCount(boolean notMute) {
        return ImStore.get().totalUnread(notMute);
    }

    public void registerIMMessageFilter(IMMessageFilter filter) {
        ImStore.get().filter = filter;
    }
}
