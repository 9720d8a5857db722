package com.netease.nimlib.local;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * the in-memory IM store on this machine that every stand-in NIM service answers from. Messages, recent sessions with
 * unread counts, teams and their members live here, one store per Application (a new Application starts empty);
 * observers are told on the main thread.
 * Entry point for a run or a test: ImStore.receiveText(from, type, sessionId, text) makes a message arrive from another user. */

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.IManualProvidePushTokenCallback;
import com.netease.nimlib.sdk.msg.IMMessageFilter;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SessionKey;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.NotificationAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImStore {
    /** Codes a failed request gets: not logged in (the one code callers test), any other refusal. */
    public static final int NOT_LOGGED_IN = 408, FAILED = 400;
    /** A team holds at most this many members. */
    public static final int MAX_TEAM_MEMBERS = 200;

    private static ImStore instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The store of the current Application: a new Application (e.g. a new test) starts from an empty store. */
    public static synchronized ImStore get() {
        android.app.Application app = currentApplication();
        if (instance == null || instance.application != app) {
            instance = new ImStore(app);
        }
        return instance;
    }

    private static android.app.Application currentApplication() {
        try {
            return (android.app.Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private final android.app.Application application;

    private ImStore(android.app.Application application) {
        this.application = application;
    }

    /**
     * Makes a text message arrive from another user, as the server would deliver it: stored, counted unread (unless
     * that session is being looked at), its recent session updated and the incoming-message observers told.
     * For P2P the session is the sender (sessionId may be null); for Team it is the team id.
     */
    public static IMMessage receiveText(String fromAccount, SessionTypeEnum type, String sessionId, String text) {
        IMMessage message = new IMMessage(type == SessionTypeEnum.P2P || sessionId == null ? fromAccount : sessionId, type, MsgTypeEnum.text);
        message.setFromAccount(fromAccount);
        message.setContent(text);
        get().receive(message);
        return message;
    }

    // settings
    public NimStrings strings = new NimStrings();
    public boolean notificationOn = true;
    public final NoDisturbConfig noDisturbConfig = new NoDisturbConfig();
    public boolean multiportPushOpen;
    public IMMessageFilter filter;
    public IManualProvidePushTokenCallback pushTokenCallback;
    public boolean pushEnabled;
    public String pushToken;

    // observers
    public final Observers<List<IMMessage>> receive = new Observers<>();
    public final Observers<IMMessage> msgStatus = new Observers<>();
    public final Observers<List<RecentContact>> recentContact = new Observers<>();
    public final Observers<List<MessageReceipt>> receipt = new Observers<>();
    public final Observers<CustomNotification> customNotification = new Observers<>();
    public final Observers<List<Team>> teamUpdate = new Observers<>();
    public final Observers<Team> teamRemove = new Observers<>();
    public final Observers<List<TeamMember>> memberUpdate = new Observers<>();
    public final Observers<List<TeamMember>> memberRemove = new Observers<>();
    private final Observers<Boolean> init = new Observers<>();

    // state
    private Context context;
    private SDKOptions options;
    private boolean inited;
    private String account;
    private String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<SessionKey, RecentContact> recents = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, TeamMember>> members = new HashMap<>();
    private final Set<String> mutedAccounts = new HashSet<>();
    private long nextTeamId = 6000000001L;
    private int notifyId = 1000;
    /** Messages stored before this time were cleared from the message index. */
    public long indexClearedBefore;

    // region sdk
    public synchronized void init(Context context, LoginInfo info, SDKOptions options) {
        this.context = context == null ? null : context.getApplicationContext();
        this.options = options;
        if (info != null && !TextUtils.isEmpty(info.getAccount())) {
            // Any non-empty account counts as logged in at once here, and the LoginInfo token is
            // never checked, unlike NIM's auto-login, which the server can refuse.
            account = info.getAccount();
        }
        inited = true;
        init.tell(true);
    }

    public synchronized void observeInit(Observer<Boolean> observer, boolean register) {
        init.register(observer, register);
        if (register && inited) {
            MAIN.post(() -> observer.onEvent(true));
        }
    }

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized String getAppDir() {
        return options == null ? null : options.sdkStorageRootPath;
    }

    public synchronized void login(String account) {
        // No token or server check happens here either: the account is simply taken, and send and
        // the team requests then run as it.
        this.account = account;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void enablePush(boolean enable) {
        pushEnabled = enable;
        if (enable && pushTokenCallback != null) {
            android.util.Pair<?, String> token = pushTokenCallback.onToken(null);
            pushToken = token == null ? null : token.second;
        }
    }
    // endregion

    // region messages
    public LocalFuture<Void> send(IMMessage message) {
        LocalFuture<Void> future = new LocalFuture<>();
        int failCode = 0;
        synchronized (this) {
            message.setDirect(MsgDirectionEnum.Out);
            if (message.getFromAccount() == null) {
                message.setFromAccount(account);
            }
            message.setTime(System.currentTimeMillis());
            if (account == null) {
                failCode = NOT_LOGGED_IN;
            } else if (message.getSessionType() == SessionTypeEnum.Team && !isMember(message.getSessionId(), account)) {
                failCode = FAILED;
            }
            message.setStatus(failCode == 0 ? MsgStatusEnum.success : MsgStatusEnum.fail);
            store(message);
            touchRecent(message, false);
        }
        msgStatus.tell(message);
        recentContact.tell(queryRecents());
        if (failCode == 0) {
            future.succeed(null);
        } else {
            future.fail(failCode);
        }
        return future;
    }

    /** A message from another user arrives. */
    public void receive(IMMessage message) {
        boolean counted;
        synchronized (this) {
            message.setDirect(MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.success);
            store(message);
            counted = countsUnread(message);
            touchRecent(message, counted);
        }
        receive.tell(Collections.singletonList(message));
        recentContact.tell(queryRecents());
        if (counted) {
            showNotification(message);
        }
    }

    public void saveLocal(IMMessage message, boolean notify) {
        synchronized (this) {
            if (message.getFromAccount() == null) {
                message.setFromAccount(account);
            }
            store(message);
            touchRecent(message, countsUnread(message));
        }
        if (notify) {
            receive.tell(Collections.singletonList(message));
        }
        recentContact.tell(queryRecents());
    }

    public void updateStatus(IMMessage message) {
        synchronized (this) {
            IMMessage stored = find(message.getUuid());
            if (stored != null && stored != message) {
                stored.setStatus(message.getStatus());
            }
            RecentContact recent = recents.get(key(message.getSessionId(), message.getSessionType()));
            if (recent != null && message.getUuid().equals(recent.getRecentMessageId())) {
                recent.setLastMessage(stored != null ? stored : message);
            }
        }
        msgStatus.tell(message);
    }

    public synchronized List<IMMessage> queryMessages(String sessionId, SessionTypeEnum type, long beforeTime, int limit) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionType() == type && TextUtils.equals(m.getSessionId(), sessionId)
                    && (beforeTime <= 0 || m.getTime() < beforeTime)) {
                list.add(m);
            }
        }
        if (limit > 0 && list.size() > limit) {
            list = new ArrayList<>(list.subList(list.size() - limit, list.size()));
        }
        return list;
    }

    public synchronized List<IMMessage> queryByUuids(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        if (uuids == null) {
            return list;
        }
        for (String uuid : uuids) {
            IMMessage m = find(uuid);
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /** Every stored message, oldest first (what the message index searches). */
    public synchronized List<IMMessage> allMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void clearHistory(String sessionId, SessionTypeEnum type) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            IMMessage m = messages.get(i);
            if (m.getSessionType() == type && TextUtils.equals(m.getSessionId(), sessionId)) {
                messages.remove(i);
            }
        }
    }

    public void setChattingAccount(String sessionId, SessionTypeEnum type) {
        boolean cleared = false;
        synchronized (this) {
            chattingAccount = sessionId;
            chattingType = type;
            RecentContact recent = recents.get(key(sessionId, type));
            if (recent != null && recent.getUnreadCount() > 0) {
                recent.setUnreadCount(0);
                cleared = true;
            }
        }
        if (cleared) {
            recentContact.tell(queryRecents());
            if (type == SessionTypeEnum.P2P) {
                // In this stub, receipt observers are told when the user here opens a P2P session
                // that has unread messages, whereas NIM reports a receipt when the other side
                // reads messages sent from here.
                receipt.tell(Collections.singletonList(new MessageReceipt(sessionId, System.currentTimeMillis())));
            }
        }
    }

    private void store(IMMessage message) {
        if (find(message.getUuid()) == null) {
            messages.add(message);
        }
    }

    private IMMessage find(String uuid) {
        for (IMMessage m : messages) {
            if (m.getUuid().equals(uuid)) {
                return m;
            }
        }
        return null;
    }

    /** Whether a message arriving now raises its session unread count. */
    private boolean countsUnread(IMMessage message) {
        if (TextUtils.equals(message.getFromAccount(), account) && message.getDirect() == MsgDirectionEnum.Out
                && message.getMsgType() != MsgTypeEnum.tip) {
            return false;
        }
        if (message.getConfig() != null && !message.getConfig().enableUnreadCount) {
            return false;
        }
        if (message.getSessionType() == chattingType && TextUtils.equals(message.getSessionId(), chattingAccount)) {
            return false;
        }
        if (message.getMsgType() == MsgTypeEnum.notification) {
            return filter != null && filter.isNotifiable(message);
        }
        return true;
    }
    // endregion

    // region recent contacts
    private static SessionKey key(String id, SessionTypeEnum type) {
        return new SessionKey(type, id);
    }

    private void touchRecent(IMMessage message, boolean unread) {
        SessionKey k = key(message.getSessionId(), message.getSessionType());
        RecentContact recent = recents.remove(k);
        if (recent == null) {
            recent = new RecentContact(message.getSessionId(), message.getSessionType());
        }
        recent.setLastMessage(message);
        if (unread) {
            recent.setUnreadCount(recent.getUnreadCount() + 1);
        }
        recents.put(k, recent);
    }

    public synchronized RecentContact queryRecent(String id, SessionTypeEnum type) {
        return recents.get(key(id, type));
    }

    /** Newest first. */
    public synchronized List<RecentContact> queryRecents() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    public RecentContact createEmptyRecent(String id, SessionTypeEnum type, long tag, long time, boolean save) {
        RecentContact recent;
        synchronized (this) {
            recent = recents.get(key(id, type));
            if (recent != null) {
                return recent;
            }
            recent = new RecentContact(id, type);
            recent.setTag(tag);
            recent.setTime(time);
            if (save) {
                recents.put(key(id, type), recent);
            }
        }
        if (save) {
            recentContact.tell(queryRecents());
        }
        return recent;
    }

    public void updateRecent(RecentContact recent) {
        synchronized (this) {
            recents.put(key(recent.getContactId(), recent.getSessionType()), recent);
        }
        recentContact.tell(queryRecents());
    }

    public synchronized void deleteRecent(String id, SessionTypeEnum type) {
        recents.remove(key(id, type));
    }

    public void clearUnread(String id, SessionTypeEnum type) {
        synchronized (this) {
            RecentContact recent = recents.get(key(id, type));
            if (recent == null || recent.getUnreadCount() == 0) {
                return;
            }
            recent.setUnreadCount(0);
        }
        recentContact.tell(queryRecents());
    }

    public synchronized int totalUnread(boolean notMute) {
        int total = 0;
        for (RecentContact r : recents.values()) {
            if (notMute && isMuted(r.getContactId(), r.getSessionType())) {
                continue;
            }
            total += r.getUnreadCount();
        }
        return total;
    }

    private boolean isMuted(String id, SessionTypeEnum type) {
        if (type == SessionTypeEnum.P2P) {
            return mutedAccounts.contains(id);
        }
        Team team = teams.get(id);
        return team != null && team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute;
    }

    public synchronized void setMessageNotify(String account, boolean notify) {
        if (notify) {
            mutedAccounts.remove(account);
        } else {
            mutedAccounts.add(account);
        }
    }

    public synchronized boolean isNeedMessageNotify(String account) {
        return !mutedAccounts.contains(account);
    }
    // endregion

    // region teams
    private boolean isMember(String teamId, String acc) {
        Map<String, TeamMember> m = members.get(teamId);
        return m != null && acc != null && m.containsKey(acc);
    }

    private boolean isOwner(String teamId, String acc) {
        Team team = teams.get(teamId);
        return team != null && TextUtils.equals(team.getCreator(), acc);
    }

    public Team createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> accounts) {
        Team team;
        List<TeamMember> added = new ArrayList<>();
        synchronized (this) {
            team = new Team(String.valueOf(nextTeamId++));
            team.setCreator(account);
            applyFields(team, fields);
            LinkedHashMap<String, TeamMember> m = new LinkedHashMap<>();
            m.put(account, new TeamMember(team.getId(), account, TeamMemberType.Owner));
            if (accounts != null) {
                for (String a : accounts) {
                    if (a != null && !m.containsKey(a)) {
                        m.put(a, new TeamMember(team.getId(), a, TeamMemberType.Normal));
                    }
                }
            }
            added.addAll(m.values());
            members.put(team.getId(), m);
            team.setMemberCount(m.size());
            team.setMyTeam(true);
            teams.put(team.getId(), team);
        }
        teamUpdate.tell(Collections.singletonList(team));
        memberUpdate.tell(added);
        List<String> invited = new ArrayList<>();
        for (TeamMember tm : added) {
            if (!TextUtils.equals(tm.getAccount(), account)) {
                invited.add(tm.getAccount());
            }
        }
        teamNotification(team.getId(), account, new MemberChangeAttachment(NotificationType.InviteMember, invited));
        return team;
    }

    public synchronized Team queryTeam(String teamId) {
        return teamId == null ? null : teams.get(teamId);
    }

    public synchronized List<Team> queryMyTeams() {
        List<Team> list = new ArrayList<>();
        for (Team t : teams.values()) {
            if (t.isMyTeam()) {
                list.add(t);
            }
        }
        return list;
    }

    public synchronized List<TeamMember> queryMembers(String teamId) {
        Map<String, TeamMember> m = members.get(teamId);
        return m == null ? null : new ArrayList<>(m.values());
    }

    public synchronized TeamMember queryMember(String teamId, String acc) {
        Map<String, TeamMember> m = members.get(teamId);
        return m == null ? null : m.get(acc);
    }

    /** 0 when the logged-in account may change the team (ownerOnly: must own it), else the failure code. */
    private int check(String teamId, boolean ownerOnly) {
        if (account == null) {
            return NOT_LOGGED_IN;
        }
        if (!teams.containsKey(teamId) || !isMember(teamId, account) || (ownerOnly && !isOwner(teamId, account))) {
            return FAILED;
        }
        return 0;
    }

    public LocalFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        LocalFuture<List<String>> future = new LocalFuture<>();
        Team team;
        List<TeamMember> added = new ArrayList<>();
        List<String> addedAccounts = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        synchronized (this) {
            int code = check(teamId, false);
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            LinkedHashMap<String, TeamMember> m = members.get(teamId);
            for (String a : accounts) {
                if (a != null && !m.containsKey(a) && m.size() >= MAX_TEAM_MEMBERS) {
                    failed.add(a);
                } else if (a != null && !m.containsKey(a)) {
                    TeamMember tm = new TeamMember(teamId, a, TeamMemberType.Normal);
                    m.put(a, tm);
                    added.add(tm);
                    addedAccounts.add(a);
                }
            }
            team.setMemberCount(m.size());
        }
        memberUpdate.tell(added);
        teamUpdate.tell(Collections.singletonList(team));
        teamNotification(teamId, account, new MemberChangeAttachment(NotificationType.InviteMember, addedAccounts));
        future.succeed(failed);
        return future;
    }

    public LocalFuture<Void> removeMembers(String teamId, List<String> accounts) {
        LocalFuture<Void> future = new LocalFuture<>();
        Team team;
        List<TeamMember> removed = new ArrayList<>();
        List<String> removedAccounts = new ArrayList<>();
        synchronized (this) {
            int code = check(teamId, true);
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            LinkedHashMap<String, TeamMember> m = members.get(teamId);
            for (String a : accounts) {
                if (a != null && !a.equals(account) && m.containsKey(a)) {
                    TeamMember tm = m.remove(a);
                    removed.add(tm);
                    removedAccounts.add(a);
                }
            }
            team.setMemberCount(m.size());
        }
        memberRemove.tell(removed);
        teamUpdate.tell(Collections.singletonList(team));
        teamNotification(teamId, account, new MemberChangeAttachment(NotificationType.KickMember, removedAccounts));
        future.succeed(null);
        return future;
    }

    public LocalFuture<List<TeamMember>> transferTeam(String teamId, String newOwner, boolean quit) {
        LocalFuture<List<TeamMember>> future = new LocalFuture<>();
        Team team;
        List<TeamMember> changed = new ArrayList<>();
        TeamMember me;
        synchronized (this) {
            int code = check(teamId, true);
            if (code == 0 && (!isMember(teamId, newOwner) || newOwner.equals(account))) {
                code = FAILED;
            }
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            LinkedHashMap<String, TeamMember> m = members.get(teamId);
            me = m.get(account);
            me.setType(TeamMemberType.Normal);
            TeamMember owner = m.get(newOwner);
            owner.setType(TeamMemberType.Owner);
            team.setCreator(newOwner);
            changed.add(owner);
            changed.add(me);
        }
        memberUpdate.tell(changed);
        teamUpdate.tell(Collections.singletonList(team));
        teamNotification(teamId, account, new NotificationAttachment(NotificationType.TransferOwner));
        if (quit) {
            leave(teamId);
        }
        future.succeed(changed);
        return future;
    }

    public LocalFuture<Void> quitTeam(String teamId) {
        LocalFuture<Void> future = new LocalFuture<>();
        int code;
        synchronized (this) {
            code = check(teamId, false);
            if (code == 0 && isOwner(teamId, account)) {
                code = FAILED; // the owner transfers or dismisses the team
            }
        }
        if (code != 0) {
            future.fail(code);
            return future;
        }
        leave(teamId);
        future.succeed(null);
        return future;
    }

    private void leave(String teamId) {
        Team team;
        TeamMember me;
        synchronized (this) {
            team = teams.get(teamId);
            LinkedHashMap<String, TeamMember> m = members.get(teamId);
            me = m.remove(account);
            if (me == null) {
                return;
            }
            team.setMemberCount(m.size());
            team.setMyTeam(false);
        }
        teamNotification(teamId, account, new LeaveTeamAttachment());
        memberRemove.tell(Collections.singletonList(me));
        teamRemove.tell(team);
    }

    public LocalFuture<Void> dismissTeam(String teamId) {
        LocalFuture<Void> future = new LocalFuture<>();
        Team team;
        List<TeamMember> removed;
        synchronized (this) {
            int code = check(teamId, true);
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            removed = new ArrayList<>(members.get(teamId).values());
            members.get(teamId).clear();
            team.setMemberCount(0);
            team.setMyTeam(false);
        }
        teamNotification(teamId, account, new NotificationAttachment(NotificationType.DismissTeam));
        memberRemove.tell(removed);
        teamRemove.tell(team);
        future.succeed(null);
        return future;
    }

    public LocalFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        LocalFuture<Void> future = new LocalFuture<>();
        Team team;
        synchronized (this) {
            int code = check(teamId, false);
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            applyFields(team, fields);
        }
        teamUpdate.tell(Collections.singletonList(team));
        teamNotification(teamId, account, new UpdateTeamAttachment(fields));
        future.succeed(null);
        return future;
    }

    public LocalFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum type) {
        LocalFuture<Void> future = new LocalFuture<>();
        Team team;
        synchronized (this) {
            int code = check(teamId, false);
            if (code != 0) {
                future.fail(code);
                return future;
            }
            team = teams.get(teamId);
            team.setMessageNotifyType(type);
        }
        teamUpdate.tell(Collections.singletonList(team));
        future.succeed(null);
        return future;
    }

    private static void applyFields(Team team, Map<TeamFieldEnum, Serializable> fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
            String value = e.getValue() == null ? null : String.valueOf(e.getValue());
            switch (e.getKey()) {
                case Name:
                    team.setName(value);
                    break;
                case Extension:
                    team.setExtension(value);
                    break;
                case ICON:
                    team.setIcon(value);
                    break;
                // Any other field is dropped without an error in this stub, while NIM's team
                // update stores each field it supports.
                default:
                    break;
            }
        }
    }

    /** A team notification message in the team session, sent by operator (delivered like an arriving message). */
    private void teamNotification(String teamId, String operator, MsgAttachment attachment) {
        IMMessage message = new IMMessage(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification);
        message.setFromAccount(operator);
        message.setAttachment(attachment);
        boolean counted;
        synchronized (this) {
            message.setDirect(TextUtils.equals(operator, account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.success);
            store(message);
            counted = !TextUtils.equals(operator, account) && countsUnread(message);
            touchRecent(message, counted);
        }
        receive.tell(Collections.singletonList(message));
        recentContact.tell(queryRecents());
    }
    // endregion

    /** A status bar notification for an arriving message, when notifications are on and the user is not in the session list. */
    private void showNotification(IMMessage message) {
        StatusBarNotificationConfig config;
        Context ctx;
        synchronized (this) {
            config = options == null ? null : options.statusBarNotificationConfig;
            ctx = context;
            if (!notificationOn || config == null || ctx == null || noDisturbConfig.isOpen()
                    || MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                    || isMuted(message.getSessionId(), message.getSessionType())) {
                return;
            }
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("nim_message", "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, "nim_message");
        } else {
            builder = new Notification.Builder(ctx);
        }
        String text = message.getContent();
        // the sender's name as the app gives it (SDKOptions.userInfoProvider); the account when it knows none
        UserInfo sender = options.userInfoProvider.getUserInfo(message.getFromAccount());
        String nick = sender != null ? sender.getName() : message.getFromAccount();
        if (options.messageNotifierCustomization != null) {
            String custom = options.messageNotifierCustomization.makeNotifyContent(nick, message);
            if (custom != null) {
                text = custom;
            }
        }
        builder.setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                .setContentTitle(nick)
                .setContentText(text)
                .setAutoCancel(true);
        if (config.notificationEntrance != null) {
            Intent intent = new Intent(ctx, config.notificationEntrance);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArrayList<IMMessage> list = new ArrayList<>();
            list.add(message);
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list);
            // one request code per session: a later message of another session leaves this intent alone
            int requestCode = (message.getSessionType().name() + message.getSessionId()).hashCode();
            builder.setContentIntent(PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(notifyId++, builder.build());
    }
}
