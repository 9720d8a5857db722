package com.jaltalin.linkus.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.message.msgType.MsgTypeItem;
import com.jaltalin.linkus.message.msgType.MsgTypePopupView;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.model.ResultModel;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.blur.CallDialogs;

import app.login.ConversationManager;
import event.ChatUnreadCountEvent;
import event.ConnectionChangeEvent;
import event.MessageEvent;
import log.Logger;

/**
 * The message page of the chat tab: the PBX message conversations (first page of 20, as the
 * forward list loads them) with their last message and unread count; a tap opens the
 * conversation. Reloaded on new messages, unread changes and reconnects. The header row picks the
 * channel shown (MsgTypePopupView) or the archived conversations; a long press archives or
 * unarchives a conversation (CallDialogs.showArchiveSheet).
 */
public class RecentMessageFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private final ConversationAdapter adapter = new ConversationAdapter();
    private BackgroundTask<Void, Void, ResultModel> loadTask;
    /** The filter rows: their label and the conversation type they keep (null: all; "archived": the archived list). */
    private static final int[] TYPE_LABELS = {R.string.message_type_all, R.string.message_type_sms,
            R.string.message_type_whatsapp, R.string.message_type_facebook, R.string.message_type_archived};
    private static final String[] TYPE_KEYS = {null, "sms", "whatsapp", "facebook", "archived"};
    private int selectedType;
    private List<ConversationVo> loaded = new ArrayList<>();
    private TextView typeHeader;
    private BadgeView typeUnread;

    public RecentMessageFragment() {
        super(R.layout.fragment_recent_message);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        typeHeader = view.findViewById(R.id.tv_select_header);
        typeUnread = view.findViewById(R.id.bv_unread_tip);
        typeHeader.setText(TYPE_LABELS[selectedType]);
        View switchType = view.findViewById(R.id.ll_switch_msg_type);
        switchType.setVisibility(View.VISIBLE);
        switchType.setOnClickListener(v -> showTypePopup());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadConversations();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadConversations() {
        if (loadTask != null) {
            return;
        }
        loadTask = new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().getArchivedConversations(20, 2, isArchivedShown() ? 1 : 0, 0);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                loadTask = null;
                if (!isAdded() || resultModel == null) {
                    return;
                }
                if (resultModel.isSuccess()) {
                    loaded = resultModel.getObject() != null
                            ? new ArrayList<>((List<ConversationVo>) resultModel.getObject()) : new ArrayList<>();
                    showFiltered();
                } else {
                    Logger.info("RecentMessageFragment load failed code=%d", resultModel.getCode());
                }
            }
        };
        loadTask.execute();
    }

    private boolean isArchivedShown() {
        return "archived".equals(TYPE_KEYS[selectedType]);
    }

    /** Whether the conversation is of the channel of filter row i (the archived row takes them all). */
    private static boolean matches(ConversationVo vo, int i) {
        String key = TYPE_KEYS[i];
        if (key == null || "archived".equals(key)) {
            return true;
        }
        // Channels other than SMS and WhatsApp show as Facebook, as the conversation rows do.
        String type = "sms".equals(vo.getType()) || "whatsapp".equals(vo.getType()) ? vo.getType() : "facebook";
        return Objects.equals(type, key);
    }

    private void showFiltered() {
        List<ConversationVo> shown = new ArrayList<>();
        int otherUnread = 0;
        for (ConversationVo vo : loaded) {
            if (matches(vo, selectedType)) {
                shown.add(vo);
            } else {
                otherUnread += vo.getUnReadCount();
            }
        }
        adapter.items = shown;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        // The header's dot: unread conversations hidden by the filter.
        typeUnread.showDotView(ConversationManager.getInstance().hasUnread(otherUnread));
    }

    private void showTypePopup() {
        List<MsgTypeItem> items = new ArrayList<>();
        for (int i = 0; i < TYPE_LABELS.length; i++) {
            MsgTypeItem item = new MsgTypeItem(TYPE_LABELS[i], i == selectedType);
            if (!isArchivedShown()) {
                int unread = 0;
                for (ConversationVo vo : loaded) {
                    unread += matches(vo, i) && !"archived".equals(TYPE_KEYS[i]) ? vo.getUnReadCount() : 0;
                }
                item.setUnreadCount(unread);
            }
            items.add(item);
        }
        new XPopup.Builder(activity).isDestroyOnDismiss(true)
                .asCustom(new MsgTypePopupView(activity, items, position -> {
                    boolean reload = "archived".equals(TYPE_KEYS[position]) != isArchivedShown();
                    selectedType = position;
                    typeHeader.setText(TYPE_LABELS[position]);
                    if (reload) {
                        loadConversations();
                    } else {
                        showFiltered();
                    }
                }))
                .show();
    }

    /** Archives a conversation, unarchives an archived one or deletes it; the list is loaded again. */
    private void showArchiveSheet(ConversationVo conversation) {
        boolean archived = conversation.getIs_archived() == 1;
        CallDialogs.showArchiveSheet(activity, archived,
                which -> updateConversation(() -> ConversationManager.getInstance().archiveConversation(conversation.getId(), !archived)),
                which -> updateConversation(() -> ConversationManager.getInstance().deleteConversation(conversation.getId())));
    }

    private void updateConversation(java.util.function.Supplier<ResultModel> change) {
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return change.get();
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                if (!isAdded()) {
                    return;
                }
                if (resultModel != null && resultModel.isSuccess()) {
                    loadConversations();
                } else {
                    showToast(ConversationManager.getInstance().getErrorStringRes(resultModel == null ? null : resultModel.getCode()));
                }
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageEvent event) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCountEvent(ChatUnreadCountEvent event) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        // Reconnected or registered: the list may have changed while offline.
        if (event.getType() == 2 || event.getType() == 3) {
            loadConversations();
        }
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ConversationVo> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_chat, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ConversationVo conversation = items.get(position);
            String name = conversation.getTo_user() != null ? conversation.getTo_user().getName() : "";
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(name);
            // The last message as the message search shows it: its text, then a label for each file
            // (photo, other than a GIF; video; document).
            StringBuilder content = new StringBuilder(conversation.getMsg_body());
            if (CollectionUtils.isNotEmpty(conversation.getFilesVoList())) {
                for (FileVo fileVo : conversation.getFilesVoList()) {
                    String type = fileVo.getType();
                    int label = TextUtils.isEmpty(type) ? R.string.im_document
                            : type.contains("image") && !type.equals("image/gif") ? R.string.im_photo
                            : type.contains("video") ? R.string.im_video : R.string.im_document;
                    content.append("[").append(getString(label)).append("]");
                }
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(content);
            TextView unread = holder.itemView.findViewById(R.id.tv_unread);
            unread.setText(String.valueOf(conversation.getUnReadCount()));
            unread.setVisibility(conversation.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> MessageActivity.startForTarget(activity, conversation));
            holder.itemView.setOnLongClickListener(v -> {
                showArchiveSheet(conversation);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
