/*
 * Drives the chat message list. It keeps the in-memory messages list, loads history pages into it
 * on the SDK thread pool, merges incoming and appended messages, and pushes each change to
 * MsgAdapter with diffing. Most changes follow one sequence: edit messages, Collections.sort,
 * updateTimeDisplay, setDiffNewData, then a delayed scroll to the bottom. The constructor runs
 * initViews, which builds the adapter, wires up-fetch paging and the diff callback, and starts the
 * first reload before the binder is created. Older pages come through the adapter's up-fetch
 * module. fetchMessages disables it while a request runs and re-enables it only when a full page
 * of 20 arrives.
 */
package com.jaltalin.linkus.message.list;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.directory.ExtensionManager;
import app.login.ConversationManager;
import app.login.LoginManager;
import app.message.MessageActionListener;
import app.threadpool.ThreadPoolManager;
import filedownload.FileDownloader;

import binder.MessageListBinder;
import log.Logger;
import chat.ChatHost;
import event.MessageEvent;
import event.MsgFileDownloadEvent;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.forward.MessageForwardActivity;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * MessageListController - 消息列表控制器
 * <p>
 * 负责管理消息列表的展示、加载、滚动、刷新等操作。
 * </p>
 */
public class MessageListController {

    // ========== 核心 View 引用 ==========
    private final View rootView;
    /**
     * Set up in initViews, where the adapter, scroll listener and touch listener are attached to
     * it.
     */
    private RecyclerView messageList;
    /**
     * Receives every change to messages through setDiffNewData. Its up-fetch module also holds the
     * in-progress flag that gates paging.
     */
    private MsgAdapter adapter;
    private ImageView backgroundView;

    // ========== 数据 ==========
    private List<MsgWrapVo> messages;
    private Handler handler;
    /**
     * Fixed for the controller's lifetime. When true, every fetch waits for the network before it
     * requests history.
     */
    private final boolean forceRefresh;

    /**
     * Header from the most recent showLoadingHeader call; removeLoadingHeader removes only this
     * view.
     */
    private View loadingView;

    /**
     * Holds every started dot animator until removeLoadingHeader cancels and clears them.
     */
    private final List<ValueAnimator> loadingAnimators = new ArrayList<>();

    private MessageListBinder listBinder;

    /**
     * Not final, because setConversation replaces it. fetchMessages reads its cnvCache each time
     * it is called.
     */
    private ChatHost chatPage;

    /**
     * Setup and the first history load both start inside the constructor. rootView must already
     * hold the list view, and chatPage must already have its cnvCache, activity and inputPanel.
     */
    public MessageListController(ChatHost chatPage, View rootView, boolean forceRefresh) {
        this.chatPage = chatPage;
        this.rootView = rootView;
        this.forceRefresh = forceRefresh;
        init();
    }


    /**
     * 更新消息的时间显示（决定哪些消息显示时间戳）
     *
     * @param messages 消息列表
     */
    private synchronized void updateTimeDisplay(List<MsgWrapVo> messages) {
        if (!CollectionUtils.isNotEmpty(messages)) {
            return;
        }
        // Each message is compared with the one right before it, not with the last one that showed
        // a time. With send times 1000, 1200, 1450 and 1700, every gap is 300 or less, so only
        // 1000 shows a time; with 1000 and 1400 both show. Only the first item gets first = true.
        // The list must be sorted for the gaps to be meaningful.
        MsgWrapVo lastMsg = null;
        for (MsgWrapVo vo : messages) {
            if (lastMsg != null && vo.getSend_time() - lastMsg.getSend_time() <= 300) {
                vo.setShowTime(false);
                vo.setFirst(false);
            } else {
                vo.setFirst(lastMsg == null);
                vo.setShowTime(true);
            }
            lastMsg = vo;
        }
    }

    /**
     * 查找并就地更新消息列表中匹配的消息（按 requestId 或 msgId）。
     *
     * @return 如果找到并更新了匹配项则返回 true，否则返回 false。
     */
    private boolean updateExistingMessage(MsgsVo msgsVo) {
        // Lets an incoming message that already has a row update that row instead of adding a
        // second one.
        if (msgsVo == null || !CollectionUtils.isNotEmpty(messages)) {
            return false;
        }
        for (MsgWrapVo vo : messages) {
            MsgsVo msg = vo.getMsgsVo();
            if (msg == null) continue;
            // There are two ways to match. First, an incoming message that is sent, is unpicked
            // and has a non-empty request_id matches the row with the same request_id. Second, any
            // two messages with equal msg_ids match when neither id is -1. Only the first matching
            // row is changed.
            if ((msgsVo.isUnPickup() && msgsVo.isSend()
                    && !TextUtils.isEmpty(msgsVo.getRequest_id())
                    && Objects.equals(msg.getRequest_id(), msgsVo.getRequest_id()))
                    || (msgsVo.getMsg_id() != -1
                    && msg.getMsg_id() != -1
                    && msgsVo.getMsg_id() == msg.getMsg_id())) {

                // Only the id, send time, delivery status and conversation id are copied; the
                // body, files and sender stay as they were. The wrapper's own send_time is updated
                // as well, because updateTimeDisplay and the diff callback read it.
                vo.getMsgsVo().setMsg_id(msgsVo.getMsg_id());
                vo.setSend_time(msgsVo.getSend_time());
                vo.getMsgsVo().setSend_time(msgsVo.getSend_time());
                vo.getMsgsVo().setDelivery_status(msgsVo.getDelivery_status());
                vo.getMsgsVo().setCnv_id(msgsVo.getCnv_id());
                return true;
            }
        }
        return false;
    }

    /**
     * 滚动到底部（最新消息）
     */
    private void scrollToBottom() {
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 加载更多消息（RecyclerView 上拉加载）
     */
    private void loadMoreMessages() {
        // Skips the request while a page is marked as in progress. fetchMessages sets that flag
        // before a non-reload request and clears it once the result is handled.
        if (adapter.getUpFetchModule().isUpFetching()) {
            return;
        }
        fetchMessages(false);
    }

    private boolean onListTouch(View view, MotionEvent event) {
        // 触摸消息列表时收起输入面板
        chatPage.inputPanel.shouldCollapseInputPanel();
        // Returning false leaves the event unconsumed, so the list still scrolls and its items
        // still get touches.
        return false;
    }

    /**
     * The three dot updaters are identical. Each moves its view vertically by the animator's
     * current value, which runs between 0 and -20 pixels.
     */
    private static void updateDot1Offset(View view, ValueAnimator animation) {
        Float val = (Float) animation.getAnimatedValue();
        view.setTranslationY(val);
    }

    private static void updateDot2Offset(View view, ValueAnimator animation) {
        Float val = (Float) animation.getAnimatedValue();
        view.setTranslationY(val);
    }

    private static void updateDot3Offset(View view, ValueAnimator animation) {
        Float val = (Float) animation.getAnimatedValue();
        view.setTranslationY(val);
    }

    /**
     * 滚动到指定 item 的底部
     *
     * @param lm       LinearLayoutManager
     * @param position item 位置
     */
    private void scrollToItemBottom(LinearLayoutManager lm, int position) {
        View view = lm.findViewByPosition(position);
        if (view != null) {
            // The offset is the list height minus the item height, which lines up the item's
            // bottom with the list's bottom. For example, a 1000-pixel list and a 300-pixel item
            // give an offset of 700. An item taller than the list gives a negative offset, and an
            // item with no laid-out view is left alone.
            int rvHeight = messageList.getMeasuredHeight();
            int itemHeight = view.getMeasuredHeight();
            int offset = rvHeight - itemHeight;
            lm.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * 刷新消息状态（重新排序、更新时间显示、刷新 UI）
     *
     * @param msg 要刷新的消息
     */
    private void refreshMessage(MsgWrapVo msg) {
        // The argument is only checked for null. The row was already changed in place, so the
        // whole list is re-sorted, regrouped and diffed.
        if (msg == null) {
            return;
        }
        Collections.sort(messages);
        updateTimeDisplay(messages);
        adapter.setDiffNewData(CollectionUtils.copyOf(messages));
        scrollToBottomDelayed();
    }

    /**
     * 刷新所有消息的发送者信息（更新头像等）
     */
    private void refreshSenders() {
        if (CollectionUtils.isNotEmpty(messages)) {
            // The current conversation's to_user is read once. A non-self message whose sender has
            // the same non-empty contact type but a different name gets that user as its sender,
            // along with that user's photo path.
            UserVo toUser = ConversationManager.getInstance().getCurrentCnvCache().getConversationVo().getTo_user();
            for (MsgWrapVo vo : messages) {
                MsgsVo msgsVo = vo.getMsgsVo();
                if (!vo.isSelf()) {
                    if (!TextUtils.isEmpty(msgsVo.getSender().getContact_type())) {
                        if (Objects.equals(msgsVo.getSender().getContact_type(), toUser.getContact_type())
                                && !Objects.equals(msgsVo.getSender().getName(), toUser.getName())) {
                            // 发送者名称与当前会话对象不一致，用新数据覆盖
                            msgsVo.setSender(toUser);
                            vo.setPhotoPath(toUser.getPhotoPath());
                        }
                    }
                }
                // Here every non-null file of every message gets its download state refreshed. The
                // fetch and add paths look up state only for files with no type, non-image files
                // and GIFs.
                if (msgsVo != null && CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
                    for (FileVo l : msgsVo.getFilesVoList()) {
                        if (l == null) {
                            continue;
                        }
                        l.setFileDownloadState(FileDownloader.getInstance().getDownloadState(l));
                    }
                }
            }
            // One diff is pushed after the whole pass, covering both sender and download-state
            // changes.
            adapter.setDiffNewData(CollectionUtils.copyOf(messages));
        }
    }

    /**
     * 排序消息列表、更新时间、刷新适配器并滚动到底部
     */
    private void sortAndRefresh() {
        // Same sequence as refreshMessage without the null check. It runs after
        // updateExistingMessage has changed a row in place.
        Collections.sort(messages);
        updateTimeDisplay(messages);
        adapter.setDiffNewData(CollectionUtils.copyOf(messages));
        scrollToBottomDelayed();
    }

    /**
     * 添加新消息到消息列表（后台线程处理附件后在主线程更新 UI）
     */
    private void addNewMessage(MsgsVo msgsVo) {
        // The wrapper is built on the calling thread, and buildWrapVo reads the sender, so the
        // sender must be non-null.
        MsgWrapVo wrapVo = buildWrapVo(msgsVo);

        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MsgsVo msg = wrapVo.getMsgsVo();
                if (CollectionUtils.isNotEmpty(msg.getFilesVoList())) {
                    for (FileVo fileVo : msg.getFilesVoList()) {
                        String type = fileVo.getType();
                        // The download state is looked up only for files with no type, types
                        // without "image", or exactly image/gif. Other images keep whatever state
                        // they already had. This lookup runs in doInBackground.
                        if (TextUtils.isEmpty(type) || !type.contains("image") || type.equals("image/gif")) {
                            fileVo.setFileDownloadState(FileDownloader.getInstance().getDownloadState(fileVo));
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The match check runs again after the background step. If a matching row exists
                // by then, that row was just updated and this message is dropped, without any
                // re-sort or refresh.
                if (updateExistingMessage(msgsVo)) {
                    return;
                }
                messages.add(wrapVo);
                Collections.sort(messages);
                updateTimeDisplay(messages);
                adapter.setDiffNewData(CollectionUtils.copyOf(messages));
                scrollToBottomDelayed();

                // Read marking is skipped for transfer-queue messages and for msg_type 1.
                // markReadAsync gets the incoming message's conversation id.
                if (!msgsVo.isTransferQueue() && msgsVo.getMsg_type() != 1) {
                    ConversationManager.getInstance().markReadAsync(msgsVo.getCnv_id());
                }
            }
        }.execute();
    }

    /**
     * 移除加载更多的 header view
     */
    private void removeLoadingHeader() {
        // The animators repeat indefinitely, so they are cancelled before the header goes;
        // otherwise they would keep running. Only the view from the last showLoadingHeader call is
        // removed.
        for (ValueAnimator anim : loadingAnimators) {
            anim.cancel();
        }
        loadingAnimators.clear();
        adapter.removeHeaderView(loadingView);
    }

    /**
     * 构建 MsgWrapVo 消息包装对象
     *
     * @param msgsVo 原始消息数据
     * @return 包装后的消息对象
     */
    private MsgWrapVo buildWrapVo(MsgsVo msgsVo) {
        MsgWrapVo vo = new MsgWrapVo();
        vo.setMsgsVo(msgsVo);
        vo.setSend_time(msgsVo.getSend_time());
        // isSelf is true only when the sender's user_type is 1 and its user_no equals the
        // logged-in extension user name. refreshSenders changes only rows where isSelf is false.
        vo.setSelf(msgsVo.getSender().getUser_type() == 1
                && Objects.equals(ExtensionManager.getInstance().getLoginUserName(), msgsVo.getSender().getUser_no()));
        vo.setPhotoPath(msgsVo.getSender().getPhotoPath());
        return vo;
    }

    /**
     * 延迟滚动到底部（100ms）
     */
    public void scrollToBottomDelayed() {
        // The item count is read when the runnable fires, 100 ms later on the list's message
        // queue, not when this method is called.
        messageList.postDelayed(() -> MessageListController.this.scrollToBottom(), 100);
    }

    /**
     * 获取消息列表
     *
     * @param isReload 是否为刷新（重置列表）
     */
    private void fetchMessages(boolean isReload) {
        Logger.info("fetchMessages isReload = "+isReload);
        // Nothing loads when the cache has neither a conversation object nor a conversation id
        // other than -1. When both exist, the conversation object's id is used.
        if (chatPage.cnvCache.getConversationVo() == null && chatPage.cnvCache.getCnvId() == -1) {
            return;
        }

        long cnvId = chatPage.cnvCache.getConversationVo() != null ? chatPage.cnvCache.getConversationVo().getId() : chatPage.cnvCache.getCnvId();
        long lastMsgId = 0;
        // For paging back, when rows are shown and this is not a reload, the request continues
        // from the first row's msg_id and the page is marked in progress. A reload or an empty
        // list starts from 0. Up-fetch triggering is turned off while the request runs.
        if (CollectionUtils.isNotEmpty(messages) && !isReload) {
            adapter.getUpFetchModule().setUpFetching(true);
            lastMsgId = messages.get(0).getMsgsVo().getMsg_id();
        }else {
            adapter.getUpFetchModule().setUpFetching(false);
        }
        adapter.getUpFetchModule().setUpFetchEnable(false);

        long finalLastMsgId = lastMsgId;
        new BackgroundTask<Void, Void, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... voids) {
                // Waiting for the network blocks this pool thread. It happens on every fetch of a
                // forced-refresh controller and whenever the SDK is not connected.
                if (forceRefresh || !LoginStateManager.isSdkConnected(messageList.getContext())) {
                    ConversationManager.getInstance().waitForNetwork();
                }
                // Asks for up to 20 messages of conversation cnvId, continuing from
                // finalLastMsgId, which is 0 on a reload.
                return ConversationManager.getInstance().fetchHistoryWithRetry(cnvId, finalLastMsgId, 20);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                // The loading header is removed on every outcome, including failure and a null
                // result.
                removeLoadingHeader();
                if (resultModel != null && resultModel.isSuccess()) {
                    if (resultModel.getObject() != null) {
                        List<MsgsVo> list = (List<MsgsVo>) resultModel.getObject();
                        // On reload the old list is cleared when a successful page arrives, even
                        // an empty one, so a failed reload keeps the messages already shown.
                        if (isReload) {
                            messages.clear();
                        }
                        if (CollectionUtils.isNotEmpty(list)) {
                            // Each history item gets the same wrapping and selective
                            // download-state lookup as addNewMessage. Here it runs inside
                            // onPostExecute rather than doInBackground.
                            List<MsgWrapVo> wrapVos = new ArrayList<>();
                            for (MsgsVo item : list) {
                                MsgWrapVo msg = buildWrapVo(item);
                                MsgsVo msgsVo = msg.getMsgsVo();
                                if (CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
                                    for (FileVo fileVo : msgsVo.getFilesVoList()) {
                                        String type = fileVo.getType();
                                        if (TextUtils.isEmpty(type) || !type.contains("image") || type.equals("image/gif")) {
                                            fileVo.setFileDownloadState(FileDownloader.getInstance().getDownloadState(fileVo));
                                        }
                                    }
                                }
                                wrapVos.add(msg);
                            }
                            // The page is sorted on its own and placed in front of the current
                            // rows. The list therefore stays ordered only if every fetched message
                            // sorts before the rows already shown. updateTimeDisplay then
                            // recomputes grouping over the whole list.
                            Collections.sort(wrapVos);

                            messages.addAll(0, wrapVos);
                            updateTimeDisplay(messages);
                        }
                        // A short page ends paging: 20 rows re-enable up-fetch, while 7 rows leave
                        // it off. After a failure it also stays off, since it was disabled before
                        // the request.
                        adapter.getUpFetchModule().setUpFetchEnable(list.size() >= 20);
                        adapter.setDiffNewData(CollectionUtils.copyOf(messages));
                        // Only a reload scrolls to the newest message; loading an older page does
                        // not move the list.
                        if (isReload) {
                            scrollToLatest();
                        }
                    }
                } else if (resultModel != null) {
                    // A failed result shows a toast chosen by its code; a null result shows
                    // nothing.
                    ToastUtils.showBottomMessage(ConversationManager.getInstance().getErrorStringRes(resultModel.getCode()));
                }
                // Cleared on every path so loadMoreMessages can start the next page.
                adapter.getUpFetchModule().setUpFetching(false);
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getSdkPool());
    }



    /**
     * 初始化 View 和消息列表绑定器
     */
    private void init() {
        initViews();

        // A Handler made with no arguments binds to the constructing thread's looper; it is passed
        // on to the binder.
        handler = new Handler();
        // The binder is created after initViews has already started the first fetch, and it gets
        // the same list view and adapter.
        listBinder = new MessageListBinder(chatPage.activity,rootView, messageList, adapter, handler);

    }

    /**
     * 设置 DiffUtil 和上拉加载监听
     */
    private void setupDiff() {
        // Up-fetch fires when the list reaches position 0 and calls loadMoreMessages.
        adapter.getUpFetchModule().setUpFetchEnable(true);
        adapter.getUpFetchModule().setStartUpFetchPosition(0);
        adapter.getUpFetchModule().setOnUpFetchListener(MessageListController.this::loadMoreMessages);
        adapter.setDiffCallback(new DiffUtil.ItemCallback<MsgWrapVo>() {
            @Override
            public boolean areContentsTheSame(@NonNull MsgWrapVo oldItem, @NonNull MsgWrapVo newItem) {
                // For msg_type 0 rows, each new file's download state is compared with the old
                // file at the same index, and any difference forces a rebind. The old file list
                // must be at least as long as the new one.
                if (oldItem.getMsgsVo().getMsg_type() == 0) {
                    List<FileVo> newFiles = newItem.getMsgsVo().getFilesVoList();
                    List<FileVo> oldFiles = oldItem.getMsgsVo().getFilesVoList();
                    if (CollectionUtils.isNotEmpty(newFiles)) {
                        int size = newFiles.size();
                        for (int i = 0; i < size; i++) {
                            FileVo newFile = newFiles.get(i);
                            FileVo oldFile = oldFiles.get(i);
                            if (!Objects.equals(newFile.getFileDownloadState(), oldFile.getFileDownloadState())) {
                                return false;
                            }
                        }
                    }
                }
                // Otherwise a row rebinds when its wrapper send time, time flag or photo path
                // differs, or when the message's files, send time, sender name, body, delivery
                // status or type differ.
                return Objects.equals(oldItem.getSend_time(), newItem.getSend_time())
                        && Objects.equals(oldItem.isShowTime(), newItem.isShowTime())
                        && Objects.equals(oldItem.getPhotoPath(), newItem.getPhotoPath())
                        && Objects.equals(oldItem.getMsgsVo().getFiles(), newItem.getMsgsVo().getFiles())
                        && Objects.equals(oldItem.getMsgsVo().getSend_time(), newItem.getMsgsVo().getSend_time())
                        && Objects.equals(oldItem.getMsgsVo().getSender().getName(), newItem.getMsgsVo().getSender().getName())
                        && Objects.equals(oldItem.getMsgsVo().getMsg_body(), newItem.getMsgsVo().getMsg_body())
                        && Objects.equals(oldItem.getMsgsVo().getDelivery_status(), newItem.getMsgsVo().getDelivery_status())
                        && Objects.equals(oldItem.getMsgsVo().getMsg_type(), newItem.getMsgsVo().getMsg_type());
            }

            @Override
            public boolean areItemsTheSame(@NonNull MsgWrapVo oldItem, @NonNull MsgWrapVo newItem) {
                // Rows count as the same message when their msg_ids are equal, or when both carry
                // the same non-empty request_id. A row that later receives a new msg_id is
                // therefore still recognised by its request_id.
                return oldItem.getMsgsVo().getMsg_id() == newItem.getMsgsVo().getMsg_id()
                        || (!TextUtils.isEmpty(oldItem.getMsgsVo().getRequest_id())
                            && Objects.equals(oldItem.getMsgsVo().getRequest_id(), newItem.getMsgsVo().getRequest_id()));
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        backgroundView = (ImageView) rootView.findViewById(R.id.message_activity_background);

        messageList = (RecyclerView) rootView.findViewById(R.id.vrv_message_list);
        messageList.requestDisallowInterceptTouchEvent(true);

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or settle away from idle collapses the input panel, not only a touch.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    chatPage.inputPanel.shouldCollapseInputPanel();
                }
            }
        });

        messageList.setOnTouchListener(MessageListController.this::onListTouch);
        messageList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // Must exist before the adapter is built, because onMessageClick indexes into it.
        messages = new ArrayList<>();
        adapter = new MsgAdapter(chatPage, new MessageActionListener() {
            @Override
            public void onMessageClick(MsgWrapVo msg, int position) {
                // A click only shows a toast while disconnected, or when isPrivacyAccepted returns
                // true.
                if (!ConversationManager.getInstance().isConnected()) {
                    ToastUtils.showBottomMessage(R.string.message_tip_chat_stop);
                    return;
                }
                if (LoginManager.getInstance().isPrivacyAccepted()) {
                    ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                    return;
                }
                // The row at position is resent only when its request_id equals the clicked
                // message's request_id. Its delivery status is reset to 0 before sendOrResend, and
                // refreshMessage then re-sorts and redraws the list.
                MsgWrapVo vo = messages.get(position);
                if (vo != null && msg != null) {
                    if (Objects.equals(vo.getMsgsVo().getRequest_id(), msg.getMsgsVo().getRequest_id())) {
                        vo.getMsgsVo().setDelivery_status(0);
                        ConversationManager.getInstance().sendOrResend(chatPage.cnvCache, vo.getMsgsVo());
                        refreshMessage(vo);
                    }
                }
            }

            @Override
            public void onMessageLongClick(MsgWrapVo msg, int position) {
                // Long-press uses the same two guards, then opens the forward screen for the
                // pressed message.
                if (!ConversationManager.getInstance().isConnected()) {
                    ToastUtils.showBottomMessage(R.string.message_tip_chat_stop);
                    return;
                }
                if (LoginManager.getInstance().isPrivacyAccepted()) {
                    ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                    return;
                }
                if (msg != null) {
                    MessageForwardActivity.start(chatPage.activity, msg.getMsgsVo());
                }
            }

        });

        // DiffUtil 和上拉加载设置
        setupDiff();

        // Diffing and up-fetch are configured before the adapter is attached. The first reload
        // starts only after that, because fetchMessages relies on the adapter's up-fetch module.
        messageList.setAdapter(adapter);

        // 加载消息列表
        fetchMessages(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void showLoadingHeader() {
        // Each call inflates a fresh header and starts three more animators. All of them are kept
        // in loadingAnimators so removeLoadingHeader can cancel them.
        loadingView = LayoutInflater.from(chatPage.activity).inflate(R.layout.layout_message_loading, messageList, false);
        View dot1 = loadingView.findViewById(R.id.dot1);
        View dot2 = loadingView.findViewById(R.id.dot2);
        View dot3 = loadingView.findViewById(R.id.dot3);

        // Each dot rises 20 pixels and returns over 500 ms, repeating forever. Start delays of 0,
        // 100 and 200 ms stagger the three dots.
        ValueAnimator animUp1 = ValueAnimator.ofFloat(0, -20, 0);
        animUp1.setDuration(500);
        animUp1.setStartDelay(0);
        animUp1.setRepeatCount(ValueAnimator.INFINITE);

        ValueAnimator animUp2 = ValueAnimator.ofFloat(0, -20, 0);
        animUp2.setDuration(500);
        animUp2.setStartDelay(100);  // 延迟100ms
        animUp2.setRepeatCount(ValueAnimator.INFINITE);

        ValueAnimator animUp3 = ValueAnimator.ofFloat(0, -20, 0);
        animUp3.setDuration(500);
        animUp3.setStartDelay(200); // 延迟200ms
        animUp3.setRepeatCount(ValueAnimator.INFINITE);

        animUp1.addUpdateListener(animation -> updateDot1Offset(dot1, animation));

        animUp2.addUpdateListener(animation -> updateDot2Offset(dot2, animation));

        animUp3.addUpdateListener(animation -> updateDot3Offset(dot3, animation)
        );

        animUp1.start();
        animUp2.start();
        animUp3.start();
        loadingAnimators.add(animUp1);
        loadingAnimators.add(animUp2);
        loadingAnimators.add(animUp3);
        // Showing the header does not start a fetch; the header is removed when the next
        // fetchMessages result is handled.
        adapter.setHeaderView(loadingView);
    }

    /**
     * 消息接收事件处理
     *
     * @param event 消息事件
     */
    public void onMessageReceived(MessageEvent event) {
        if (event != null && event.getMsgsVo() != null) {
            MsgsVo msgsVo = event.getMsgsVo();
            // A match updates the row in place and refreshes at once. Otherwise addNewMessage
            // looks up file states in the background and checks for a match again before adding.
            if (updateExistingMessage(msgsVo)) {
                sortAndRefresh();
            } else {
                addNewMessage(msgsVo);
            }
        }
    }

    /**
     * 文件下载完成事件处理
     *
     * @param event 下载事件
     */
    public void onRefreshEvent(MsgFileDownloadEvent event) {
        // The event's contents are not read; senders and file download states are recomputed for
        // every row.
        refreshSenders();
    }

    /**
     * 追加一条消息到消息列表
     *
     * @param msgsVo 消息数据
     */
    public void appendMessage(MsgsVo msgsVo) {
        if (msgsVo == null) return;
        MsgWrapVo vo = buildWrapVo(msgsVo);
        // When the wrapped message classifies as 40, its first file gets download state 2 for that
        // file's id. The file list must be non-empty in that case.
        if (ConversationManager.getInstance().classifyWrapMessage(vo) == 40) {
            FileVo file = msgsVo.getFilesVoList().get(0);
            file.setFileDownloadState(new FileDownloadState(file.getId(), 2));
        }
        // Unlike addNewMessage, this adds at once, looks up no download state and does not mark
        // the conversation read. A match returns without re-sorting or refreshing.
        if (updateExistingMessage(msgsVo)) return;
        messages.add(vo);
        Collections.sort(messages);
        updateTimeDisplay(messages);
        adapter.setDiffNewData(CollectionUtils.copyOf(messages));
        scrollToBottomDelayed();
    }

    /**
     * 刷新所有消息的发送者信息
     */
    public void refreshUsers() {
        refreshSenders();
    }

    /**
     * 切换当前会话并重新加载消息
     *
     * @param _chatPage 新的 chatPage
     */
    public void setConversation(ChatHost _chatPage) {
        // Only the host is replaced. Current rows stay on screen until the reload succeeds, and
        // the binder keeps the objects it got at construction.
        this.chatPage = _chatPage;
        fetchMessages(true);
    }

    /**
     * 滚动到最新消息
     */
    public void scrollToLatest() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
        final int lastPosition = adapter.getItemCount() - 1;
        // Scrolling takes two steps. First the last item jumps to the top, then after layout
        // scrollToItemBottom aligns its bottom with the list's bottom, so a tall last message
        // shows its end.
        layoutManager.scrollToPositionWithOffset(lastPosition, 0);
        messageList.post(() -> scrollToItemBottom(layoutManager, lastPosition));
    }

    /**
     * 获取消息列表数据
     *
     * @return 消息列表
     */
    public List<MsgWrapVo> getMessages() {
        // Returns the live list. A caller that changes it bypasses sorting, time grouping and the
        // adapter refresh.
        return messages;
    }
}
