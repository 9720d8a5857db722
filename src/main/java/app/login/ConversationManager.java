package app.login;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.vo.QueueVo;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.CnvOperatorVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.ForwardResultVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ResultModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import app.config.general.GeneralConfigManager;
import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import event.ChatUnreadCountEvent;
import event.MessageEvent;
import event.MessageLicenseStatusEvent;
import log.Logger;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The PBX messaging centre (SMS, WhatsApp and other channels the PBX relays; not the NIM IM chat).
 * Conversations and their messages live on the PBX and are reached through the SDK's go API
 * ("message/..." paths); message files are uploaded to and downloaded from the PBX's file address
 * with the session's access token. It keeps the conversation the open chat screen shows, the
 * unread counts per conversation, the queues a conversation can be transferred to, and the
 * messaging licence status the PBX reports.
 *
 * Message item types (the chat list's providers): 10 text, 20 one image, 40 one file,
 * 50 several attachments without text, 60 text with attachments, 100 a notice, 4 unsupported.
 */
public class ConversationManager {
    public static final ConversationManager instance = new ConversationManager();

    private static final long MB = 1024 * 1024;

    private final Map<Long, Integer> unreadCounts = new HashMap<>();
    private final OkHttpClient httpClient = new OkHttpClient();
    private volatile CnvCacheVo currentCnvCache;
    private volatile List<AlphaListItem> transferQueues;
    private volatile String uploadToken;

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    private static Context context() {
        return App.getInstance().getAppContext();
    }

    // ---------------------------------------------------------------- licence and switches

    private String licenseStatus() {
        return GeneralConfigManager.getInstance().getMessageLicenseStatus();
    }

    /**
     * The PBX reported its messaging licence status ("unused": no messaging, "disabled": messaging
     * stopped, any other value: running). It is stored and the screens are told.
     */
    public void onConnectionStateChanged(String status) {
        GeneralConfigManager.getInstance().setMessageLicenseStatus(status);
        EventBus.getDefault().post(new MessageLicenseStatusEvent());
    }

    /** The PBX offers messaging and the user may use the chat menu (menu permission 6). */
    public boolean isMessageSupported() {
        return LoginManager.getInstance().supportsPApi10() && !"unused".equals(licenseStatus())
                && FeatureManager.getInstance().hasFeature(6);
    }

    public boolean isImEnabled() {
        return isMessageSupported();
    }

    public boolean isQueueSupported() {
        return isMessageSupported();
    }

    /** Messaging is licensed and not stopped by the PBX. */
    public boolean isConnected() {
        String status = licenseStatus();
        return !"unused".equals(status) && !"disabled".equals(status);
    }

    public boolean isChatEnabled() {
        return isConnected();
    }

    public boolean isMessageFeatureEnabled() {
        return isMessageSupported() && isConnected();
    }

    /** Messaging runs and the SDK is connected to the PBX, so the PBX can be searched. */
    public boolean isOnline() {
        return isConnected() && LoginStateManager.isSdkConnected(context());
    }

    public boolean isMsgNotifyEnabled() {
        return PreferenceUtils.getBoolean(context(), "msg_notify", true);
    }

    public boolean isWebOnlineNotifyEnabled() {
        return PreferenceUtils.getBoolean(context(), "msg_notify_webonline", false);
    }

    /** Sends the notification switches to the PBX, which pushes messages by them; true when it took them. */
    public boolean syncMsgNotify() {
        JSONObject params = new JSONObject();
        params.put("msg_notify", isMsgNotifyEnabled() ? 1 : 0);
        params.put("webonline_notify", isWebOnlineNotifyEnabled() ? 1 : 0);
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().goApiJniOperateBlock("message/notify", params);
        Logger.info("syncMsgNotify code=%d", result.getCode());
        return result.getCode() == 0;
    }

    /**
     * Blocks the calling (background) thread until the device has a network and the SDK is
     * connected, checking every half second, at most 15 seconds.
     */
    public void waitForNetwork() {
        for (int i = 0; i < 30 && !LoginStateManager.isSdkConnected(context()); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Forgets everything of the session (logout). */
    public void reset() {
        synchronized (unreadCounts) {
            unreadCounts.clear();
        }
        currentCnvCache = null;
        transferQueues = null;
        uploadToken = null;
    }

    // ---------------------------------------------------------------- the open conversation

    public CnvCacheVo getCurrentCnvCache() {
        return currentCnvCache;
    }

    public void setCurrentCnvCache(CnvCacheVo cnvCacheVo) {
        currentCnvCache = cnvCacheVo;
    }

    /** A conversation waiting in a queue to be picked up by an agent. */
    public boolean isPendingConversation(ConversationVo vo) {
        return vo != null && vo.getIs_transfered() == 1 && vo.getIs_dealtwith() != 1;
    }

    // ---------------------------------------------------------------- conversations

    private ResultModel go(String path, JSONObject params) {
        return SdkApiHolder.getInstance().getSdkApi().goApiJniOperateBlock(path, params);
    }

    private static JSONObject body(ResultModel result) {
        Object o = result.getObject();
        return o == null || TextUtils.isEmpty(o.toString()) ? new JSONObject() : JSON.parseObject(o.toString());
    }

    private static ConversationVo toConversation(JSONObject json) {
        ConversationVo vo = json.toJavaObject(ConversationVo.class);
        if (vo.getFilesVoList() == null && !TextUtils.isEmpty(json.getString("files"))) {
            vo.setFilesVoList(JSON.parseArray(json.getString("files"), FileVo.class));
        }
        return vo;
    }

    /** The conversation with this id; the result's object is its ConversationVo. */
    public ResultModel fetchConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        ResultModel result = go("message/conversation/get", params);
        if (!result.isSuccess()) {
            return new ResultModel(result.getCode());
        }
        ConversationVo vo = toConversation(body(result).getJSONObject("conversation"));
        vo.setUnReadCount(getUnreadCount(vo.getId()));
        return new ResultModel(0, vo);
    }

    /**
     * The conversation between one of my channel numbers and a number: its ConversationVo when it
     * exists, else the UserVo of a contact with that number, else no object.
     */
    public ResultModel queryConversation(String didNumber, String to, String channel) {
        JSONObject params = new JSONObject();
        params.put("did_number", didNumber);
        params.put("to", to);
        params.put("channel", channel);
        ResultModel result = go("message/conversation/query", params);
        if (!result.isSuccess()) {
            return new ResultModel(result.getCode());
        }
        JSONObject json = body(result);
        if (json.getJSONObject("conversation") != null) {
            return new ResultModel(0, toConversation(json.getJSONObject("conversation")));
        }
        if (json.getJSONObject("user") != null) {
            return new ResultModel(0, json.getJSONObject("user").toJavaObject(UserVo.class));
        }
        return new ResultModel(0, null);
    }

    /**
     * One page of my conversations, newest first: pageSize of them whose last message is older
     * than lastMsgId (0: from the newest). dealtWith and archived filter by those flags (0 or 1;
     * 2: either).
     */
    public ResultModel getArchivedConversations(int pageSize, int dealtWith, int archived, long lastMsgId) {
        JSONObject params = new JSONObject();
        params.put("page_size", pageSize);
        params.put("is_dealtwith", dealtWith);
        params.put("is_archived", archived);
        params.put("last_msg_id", lastMsgId);
        ResultModel result = go("message/conversation/list", params);
        if (!result.isSuccess()) {
            return new ResultModel(result.getCode());
        }
        List<ConversationVo> list = new ArrayList<>();
        JSONArray array = body(result).getJSONArray("conversations");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                ConversationVo vo = toConversation(array.getJSONObject(i));
                vo.setUnReadCount(getUnreadCount(vo.getId()));
                list.add(vo);
            }
        }
        return new ResultModel(0, list);
    }

    /** Conversations whose party matches keyword, as search rows (item type 17). */
    public ResultModel searchContacts(String keyword, boolean searchAll) {
        JSONObject params = new JSONObject();
        params.put("keyword", keyword);
        params.put("search_all", searchAll ? 1 : 0);
        ResultModel result = go("message/conversation/search", params);
        if (!result.isSuccess()) {
            return new ResultModel(result.getCode());
        }
        List<AlphaListItem> items = new ArrayList<>();
        JSONArray array = body(result).getJSONArray("conversations");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                ConversationVo vo = toConversation(array.getJSONObject(i));
                AlphaListItem<ConversationVo> item = new AlphaListItem<>();
                item.setItemType(17);
                item.setData(vo);
                if (vo.getTo_user() != null) {
                    item.setName(vo.getTo_user().getName());
                    item.setNumber(vo.getTo_user().getUser_no());
                }
                item.setShowCatalog(i == 0);
                items.add(item);
            }
        }
        return new ResultModel(0, items);
    }

    private ResultModel updateConversation(long cnvId, String key, int value) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put(key, value);
        ResultModel result = go("message/conversation/update", params);
        return new ResultModel(result.getCode());
    }

    public ResultModel archiveConversation(long cnvId, boolean archived) {
        return updateConversation(cnvId, "is_archived", archived ? 1 : 0);
    }

    /** Removes the conversation from my list. */
    public ResultModel deleteConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        return new ResultModel(go("message/conversation/delete", params).getCode());
    }

    public ResultModel setDealtWith(long cnvId, boolean dealtWith) {
        return updateConversation(cnvId, "is_dealtwith", dealtWith ? 1 : 0);
    }

    public ResultModel setMuted(long cnvId, boolean muted) {
        return updateConversation(cnvId, "is_muted", muted ? 1 : 0);
    }

    /** Takes a queued conversation for myself. */
    public ResultModel pickUpConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        return new ResultModel(go("message/conversation/pickup", params).getCode());
    }

    /** Hands a conversation to an extension (targetType "") or a queue ("queue"). */
    public ResultModel transferConversation(int cnvId, int targetId, String targetType) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put("target_id", targetId);
        params.put("target_type", targetType);
        return new ResultModel(go("message/conversation/transfer", params).getCode());
    }

    /**
     * Someone acted on a conversation (event 20141): the open conversation takes the new flag
     * value and the screens get a type-2 ChatUnreadCountEvent with the operator.
     */
    public void updateConversationState(int cnvId, String key, int value, String param) {
        CnvCacheVo cache = currentCnvCache;
        ConversationVo vo = cache == null ? null : cache.getConversationVo();
        if (vo != null && vo.getId() == cnvId) {
            if ("archive".equals(key)) {
                vo.setIs_archived(value);
            } else if ("dealtwith".equals(key)) {
                vo.setIs_dealtwith(value);
            } else if ("mute".equals(key)) {
                vo.setIs_muted(value);
            } else if ("pickup".equals(key) || "transfer".equals(key)) {
                vo.setIs_transfered("transfer".equals(key) ? 1 : 0);
            }
        }
        CnvOperatorVo operator = new CnvOperatorVo();
        operator.setCnvId(cnvId);
        operator.setOperat(key);
        operator.setParam(param);
        EventBus.getDefault().post(new ChatUnreadCountEvent(2, operator));
    }

    // ---------------------------------------------------------------- transfer queues

    /** The queues loaded last (null: not loaded or failed). */
    public List<AlphaListItem> getTransferQueues() {
        return transferQueues;
    }

    public void loadTransferQueues() {
        ResultModel result = go("message/queue/list", new JSONObject());
        if (!result.isSuccess()) {
            transferQueues = null;
            return;
        }
        List<AlphaListItem> list = new ArrayList<>();
        JSONArray array = body(result).getJSONArray("queues");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject q = array.getJSONObject(i);
                QueueVo queueVo = new QueueVo();
                queueVo.setId(q.getIntValue("id"));
                AlphaListItem<QueueVo> item = new AlphaListItem<>();
                item.setType(18);
                item.setData(queueVo);
                item.setName(q.getString("name"));
                item.setNumber(q.getString("number"));
                list.add(item);
            }
        }
        transferQueues = list;
    }

    public void clearTransferQueues() {
        transferQueues = null;
    }

    // ---------------------------------------------------------------- unread

    private int getUnreadCount(long cnvId) {
        synchronized (unreadCounts) {
            Integer n = unreadCounts.get(cnvId);
            return n == null ? 0 : n;
        }
    }

    /** The unread messages of all my conversations. */
    public int getTotalUnreadCount() {
        synchronized (unreadCounts) {
            int total = 0;
            for (int n : unreadCounts.values()) {
                total += n;
            }
            return total;
        }
    }

    public boolean hasUnread(int unreadCount) {
        return unreadCount > 0;
    }

    /** The unread counts the PBX holds for my conversations (after a (re)connect). */
    public void loadUnreadFromServer() {
        ResultModel result = go("message/conversation/unread", new JSONObject());
        if (!result.isSuccess()) {
            return;
        }
        JSONArray array = body(result).getJSONArray("unread");
        synchronized (unreadCounts) {
            unreadCounts.clear();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject u = array.getJSONObject(i);
                    if (u.getIntValue("count") > 0) {
                        unreadCounts.put(u.getLongValue("cnv_id"), u.getIntValue("count"));
                    }
                }
            }
        }
        EventBus.getDefault().post(new ChatUnreadCountEvent(1));
    }

    /** A new undealt message: one more unread in its conversation unless that one is open. */
    public void onUnreadMessage(MsgsVo msg) {
        CnvCacheVo cache = currentCnvCache;
        if (cache != null && cache.getConversationVo() != null && cache.getConversationVo().getId() == msg.getCnv_id()) {
            return;
        }
        synchronized (unreadCounts) {
            unreadCounts.put(msg.getCnv_id(), getUnreadCount(msg.getCnv_id()) + 1);
        }
        EventBus.getDefault().post(new ChatUnreadCountEvent(1));
    }

    /** Tells the PBX the conversation is read, on the SDK pool. */
    public void markReadAsync(long cnvId) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                JSONObject params = new JSONObject();
                params.put("cnv_id", cnvId);
                if (go("message/markread", params).isSuccess()) {
                    synchronized (unreadCounts) {
                        unreadCounts.remove(cnvId);
                    }
                    EventBus.getDefault().post(new ChatUnreadCountEvent(1));
                }
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    // ---------------------------------------------------------------- messages

    private static void parseFiles(MsgsVo msg) {
        if (msg.getFilesVoList() == null && !TextUtils.isEmpty(msg.getFiles())) {
            msg.setFilesVoList(JSON.parseArray(msg.getFiles(), FileVo.class));
        }
    }

    /**
     * A message arrived or changed state (events 20140, 20142): its files are read from the
     * message JSON, and the open conversation's last message follows it.
     */
    public void onMessageReceived(MsgsVo msg) {
        parseFiles(msg);
        CnvCacheVo cache = currentCnvCache;
        ConversationVo vo = cache == null ? null : cache.getConversationVo();
        if (vo != null && vo.getId() == msg.getCnv_id() && msg.getMsg_id() > vo.getLast_msg_id()) {
            vo.setLast_msg_id(msg.getMsg_id());
            vo.setMsg_body(msg.getMsg_body());
            vo.setMsg_type(msg.getMsg_type());
        }
    }

    /** One page of a conversation's messages older than lastMsgId (0: the newest). */
    public ResultModel fetchHistory(long cnvId, long lastMsgId, int pageSize) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put("last_msg_id", lastMsgId);
        params.put("page_size", pageSize);
        ResultModel result = go("message/history", params);
        if (!result.isSuccess()) {
            return new ResultModel(result.getCode());
        }
        List<MsgsVo> list = new ArrayList<>();
        JSONArray array = body(result).getJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                MsgsVo msg = array.getJSONObject(i).toJavaObject(MsgsVo.class);
                parseFiles(msg);
                list.add(msg);
            }
        }
        return new ResultModel(0, list);
    }

    /** fetchHistory, tried up to three times a second apart while it fails. */
    public ResultModel fetchHistoryWithRetry(long cnvId, long lastMsgId, int pageSize) {
        ResultModel result = fetchHistory(cnvId, lastMsgId, pageSize);
        for (int i = 1; i < 3 && !result.isSuccess(); i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            result = fetchHistory(cnvId, lastMsgId, pageSize);
        }
        return result;
    }

    /**
     * Makes msg an outgoing message of mine (a new request id, now, state 0 sending) and sends it
     * on the SDK pool; its state comes back as a MessageEvent.
     */
    public void sendMessageAsync(CnvCacheVo cnvCacheVo, MsgsVo msg) {
        msg.setRequest_id(UUID.randomUUID().toString());
        msg.setSend_time(System.currentTimeMillis() / 1000);
        msg.setDelivery_status(0);
        msg.setSend(true);
        // Not yet taken by the PBX (no msg_id): the list matches it by its request id until then.
        msg.setUnPickup(true);
        UserVo me = new UserVo();
        me.setUser_type(1);
        me.setUser_no(ExtensionManager.getInstance().getLoginUserName());
        me.setName(me.getUser_no());
        msg.setSender(me);
        if (cnvCacheVo.getConversationVo() != null) {
            msg.setCnv_id(cnvCacheVo.getConversationVo().getId());
        }
        sendOrResend(cnvCacheVo, msg);
    }

    /** Sends msg (again, with its request id) to the conversation of cnvCacheVo, on the SDK pool. */
    public void sendOrResend(CnvCacheVo cnvCacheVo, MsgsVo msg) {
        msg.setDelivery_status(0);
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                send(cnvCacheVo, msg);
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    private void send(CnvCacheVo cnvCacheVo, MsgsVo msg) {
        JSONObject params = new JSONObject();
        if (cnvCacheVo.getConversationVo() != null) {
            params.put("cnv_id", cnvCacheVo.getConversationVo().getId());
        } else {
            params.put("did_number", cnvCacheVo.getDid_number());
            params.put("to", cnvCacheVo.getTo());
            params.put("channel", cnvCacheVo.getChannel());
        }
        params.put("request_id", msg.getRequest_id());
        params.put("msg_body", msg.getMsg_body());
        if (CollectionUtils.isNotEmpty(msg.getFilesVoList())) {
            msg.setFiles(JSON.toJSONString(msg.getFilesVoList()));
            params.put("files", msg.getFiles());
        }
        ResultModel result = go("message/send", params);
        if (result.isSuccess()) {
            JSONObject sent = body(result).getJSONObject("msg");
            if (sent != null) {
                msg.setMsg_id(sent.getLongValue("msg_id"));
                msg.setCnv_id(sent.getLongValue("cnv_id"));
            }
        } else {
            Logger.info("send message failed code=%d", result.getCode());
            JSONObject error = new JSONObject();
            error.put("errcode", result.getCode());
            msg.setParam(error.toJSONString());
            msg.setDelivery_status(2);
            EventBus.getDefault().post(new MessageEvent(20142, msg));
        }
    }

    /**
     * Sends a copy of msg to the conversation vo. A message with text and files (50, 60) goes out
     * as one message per part; the result object is then the list of them, else the one message.
     * Notices, unsupported messages and conversations waiting for pickup are not forwarded.
     */
    public ForwardResultVo forwardMessage(ConversationVo vo, MsgsVo msg) {
        ForwardResultVo resultVo = new ForwardResultVo();
        MsgWrapVo wrapVo = new MsgWrapVo();
        wrapVo.setMsgsVo(msg);
        int type = classifyWrapMessage(wrapVo);
        resultVo.setType(type);
        if (!isConnected()) {
            resultVo.setTips(context().getString(R.string.message_tip_chat_stop));
            return resultVo;
        }
        if (isPendingConversation(vo)) {
            resultVo.setTips(context().getString(R.string.message_no_permission));
            return resultVo;
        }
        if (type == 4 || type == 100) {
            resultVo.setTips(context().getString(R.string.message_unsupported_type));
            return resultVo;
        }
        CnvCacheVo target = new CnvCacheVo();
        target.setConversationVo(vo);
        target.setCnvId(vo.getId());
        if (type == 50 || type == 60) {
            List<MsgsVo> sent = new ArrayList<>();
            for (HybridVo part : toHybridList(wrapVo)) {
                MsgsVo copy = new MsgsVo();
                if (part.getFileVo() != null) {
                    List<FileVo> files = new ArrayList<>();
                    files.add(part.getFileVo());
                    copy.setFilesVoList(files);
                } else {
                    copy.setMsg_body(part.getMsg_body());
                }
                sendMessageAsync(target, copy);
                sent.add(copy);
            }
            resultVo.setObject(sent);
        } else {
            MsgsVo copy = new MsgsVo();
            copy.setMsg_body(msg.getMsg_body());
            copy.setFilesVoList(msg.getFilesVoList());
            sendMessageAsync(target, copy);
            resultVo.setObject(copy);
        }
        resultVo.setSuccess(true);
        return resultVo;
    }

    // ---------------------------------------------------------------- item types

    private static boolean isImage(FileVo fileVo) {
        String type = fileVo.getType();
        return !TextUtils.isEmpty(type) && type.startsWith("image");
    }

    /** The chat list item type of a message (see the class comment). */
    public int classifyWrapMessage(MsgWrapVo vo) {
        MsgsVo msg = vo.getMsgsVo();
        if (msg.getMsg_type() != 0) {
            return msg.getMsg_type() >= 1 && msg.getMsg_type() <= 6 ? 100 : 4;
        }
        List<FileVo> files = msg.getFilesVoList();
        boolean hasText = !TextUtils.isEmpty(msg.getMsg_body());
        if (CollectionUtils.isEmpty(files)) {
            return hasText ? 10 : 4;
        }
        if (hasText) {
            return 60;
        }
        if (files.size() > 1) {
            return 50;
        }
        return isImage(files.get(0)) ? 20 : 40;
    }

    /** The item type of one part of a hybrid message: 10 text, 20 image, 40 file. */
    public int getAttachmentType(HybridVo vo) {
        if (vo.getFileVo() == null) {
            return 10;
        }
        return isImage(vo.getFileVo()) ? 20 : 40;
    }

    /** The parts of a message: its text first, then each file. */
    public List<HybridVo> toHybridList(MsgWrapVo vo) {
        List<HybridVo> list = new ArrayList<>();
        MsgsVo msg = vo.getMsgsVo();
        if (!TextUtils.isEmpty(msg.getMsg_body())) {
            HybridVo text = new HybridVo();
            text.setMsg_body(msg.getMsg_body());
            list.add(text);
        }
        if (msg.getFilesVoList() != null) {
            for (FileVo fileVo : msg.getFilesVoList()) {
                HybridVo part = new HybridVo();
                part.setFileVo(fileVo);
                list.add(part);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- errors

    /** The text for a PBX messaging error code. */
    public int getErrorStringRes(Integer code) {
        if (code == null) {
            return R.string.public_loading_failed;
        }
        switch (code) {
            case 80003:
                return R.string.message_no_permission;
            case 80004:
                return R.string.message_not_exist;
            case 80010:
                return R.string.message_dealt_with_tip;
            case 80019:
                return R.string.message_transfer_fail_tip;
            case -80000:
                return R.string.message_upload_file_fail_tip;
            default:
                return R.string.public_loading_failed;
        }
    }

    /** Why a message failed: the text for the error code it carries, else defaultRes. */
    public String getSendErrorText(MsgsVo msg, Resources resources, int defaultRes) {
        if (!TextUtils.isEmpty(msg.getParam()) && msg.getParam().startsWith("{")) {
            JSONObject param = JSON.parseObject(msg.getParam());
            if (param.containsKey("errcode")) {
                int res = getErrorStringRes(param.getIntValue("errcode"));
                if (res != R.string.public_loading_failed) {
                    return resources.getString(res);
                }
            }
        }
        return resources.getString(defaultRes);
    }

    // ---------------------------------------------------------------- files

    /** The largest file a channel carries, in bytes: 16 MB on WhatsApp, 5 MB elsewhere. */
    public long getFileSizeLimit(String type) {
        return "whatsapp".equalsIgnoreCase(type) ? 16 * MB : 5 * MB;
    }

    public String getSizeExceedTip(String type) {
        return FileUtils2.formatFileSize(getFileSizeLimit(type));
    }

    /** Where message files are kept, each under its file id. */
    public String getMessageFileDir() {
        String dir = AppEnvironment.getAppDir() + "/message";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /** The session's access token (null when disconnected), which file transfers carry. */
    public void setUploadUrl(String accessToken) {
        uploadToken = accessToken;
    }

    /** The address of a message file on the PBX, with the session's token. */
    public String getFileUrl(FileVo fileVo) {
        String url = AppSdk.getMsgFileUrl(fileVo.getId());
        if (TextUtils.isEmpty(url) || uploadToken == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + uploadToken;
    }

    /**
     * Uploads one file to the PBX (POST multipart to its file address). The result's object is
     * the JSON array of the stored files (FileVo); -80000 when the file is over the channel's
     * limit, -1 when the upload failed.
     */
    public ResultModel uploadFile(String path, String type) {
        File file = new File(path);
        if (file.length() > getFileSizeLimit(type)) {
            return new ResultModel(-80000);
        }
        String url = AppSdk.getMsgFileUrl("");
        if (TextUtils.isEmpty(url) || uploadToken == null) {
            return new ResultModel(-1);
        }
        String mime = java.net.URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file))
                .build();
        Request request = new Request.Builder()
                .url(url + (url.contains("?") ? "&" : "?") + "access_token=" + uploadToken)
                .post(body)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return new ResultModel(-1);
            }
            JSONObject json = JSON.parseObject(response.body().string());
            if (json.getIntValue("errcode") != 0) {
                return new ResultModel(json.getIntValue("errcode"));
            }
            JSONArray files = json.getJSONArray("files");
            return new ResultModel(0, files == null ? "" : files.toJSONString());
        } catch (IOException e) {
            Logger.error(e, "uploadFile");
            return new ResultModel(-1);
        }
    }

    /**
     * Uploads each file; the result's object is the list of FileVo of those stored (fewer than
     * paths when some failed). It fails only when none was stored.
     */
    public ResultModel uploadFiles(List<String> paths, String type) {
        List<FileVo> stored = new ArrayList<>();
        int code = -1;
        for (String path : paths) {
            ResultModel result = uploadFile(path, type);
            code = result.getCode();
            if (result.isSuccess() && !TextUtils.isEmpty((String) result.getObject())) {
                stored.addAll(JSON.parseArray((String) result.getObject(), FileVo.class));
            }
        }
        if (stored.isEmpty() && !paths.isEmpty()) {
            return new ResultModel(code);
        }
        return new ResultModel(0, stored);
    }
}
