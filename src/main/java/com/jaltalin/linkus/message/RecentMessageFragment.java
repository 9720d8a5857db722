package com.jaltalin.linkus.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.login.ConversationManager;
import event.ChatUnreadCountEvent;
import event.ConnectionChangeEvent;
import event.MessageEvent;
import log.Logger;

/**
 * The message page of the chat tab: the PBX message conversations (first page of 20, as the
 * forward list loads them) with their last message and unread count; a tap opens the
 * conversation. Reloaded on new messages, unread changes and reconnects.
 */
public class RecentMessageFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private final ConversationAdapter adapter = new ConversationAdapter();
    private BackgroundTask<Void, Void, ResultModel> loadTask;

    public RecentMessageFragment() {
        super(R.layout.fragment_recent_message);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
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
                return ConversationManager.getInstance().getArchivedConversations(20, 2, 0, 0);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                loadTask = null;
                if (!isAdded() || resultModel == null) {
                    return;
                }
                if (resultModel.isSuccess()) {
                    adapter.items = resultModel.getObject() != null
                            ? new ArrayList<>((List<ConversationVo>) resultModel.getObject()) : new ArrayList<>();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Logger.info("RecentMessageFragment load failed code=%d", resultModel.getCode());
                }
            }
        };
        loadTask.execute();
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
            ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(conversation.getMsg_body());
            TextView unread = holder.itemView.findViewById(R.id.tv_unread);
            unread.setText(String.valueOf(conversation.getUnReadCount()));
            unread.setVisibility(conversation.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> MessageActivity.startForTarget(activity, conversation));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
