/*
 * Shows the recent sessions in a RecyclerView. A reload runs at view setup, when the IM store
 * reports changed recents, on IM init and after a successful IM login. Each reload queries the
 * recents asynchronously, swaps the adapter's list in the callback, and shows the empty text when
 * there are none. Extension changes only redraw rows, since names are looked up when a row binds.
 * The recents observer and the EventBus subscription are registered in findView and dropped in
 * onDestroy.
 */
package com.jaltalin.linkus.im.business.recent;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import event.ExtensionChangeEvent;
import event.ImInitEvent;
import event.ImLoginResultEvent;
import log.Logger;

/**
 * The IM page of the chat tab: the recent IM sessions (one-to-one and team), newest first, with
 * their last message and unread count; a tap opens the session. Reloaded when the IM store's
 * recent sessions change (a message arrives or is read).
 */
public class RecentImFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private final RecentAdapter adapter = new RecentAdapter();
    /**
     * One observer instance is kept so the same object can be unregistered in onDestroy; the
     * pushed list is ignored and a full query is made instead.
     */
    private final Observer<List<RecentContact>> recentObserver = recents -> loadRecentContacts();

    public RecentImFragment() {
        super(R.layout.fragment_recent_im);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // EventBus throws if an object registers twice, so registration is skipped when it is
        // already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The observer is registered before the first load, so a change that comes while the query
        // runs still triggers another load.
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, true);
        loadRecentContacts();
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are dropped before the fragment goes, so no later event reaches it.
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadRecentContacts() {
        NIMSDK.getMsgService().queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // The query answers later; if the fragment is no longer attached, its
                        // views are not touched.
                        if (!isAdded()) {
                            return;
                        }
                        Logger.info("RecentImFragment recent contacts code=%d", code);
                        // Anything other than code 200 with a list shows as no sessions; the
                        // result is copied so the adapter owns its list.
                        adapter.items = code == 200 && recents != null ? new ArrayList<>(recents) : new ArrayList<>();
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void open(RecentContact contact) {
        // Team sessions open the team chat; every other session type opens the one-to-one chat.
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            TeamImActivity.start(activity, contact, null, null, null);
        } else {
            P2PImActivity.start(activity, contact, null, null);
        }
    }

    /**
     * Delivered on the main thread, where the adapter may be redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Names shown for the sessions come from the extensions.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a successful login reloads; a failed one keeps the current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImLoginResult(ImLoginResultEvent event) {
        if (event.isSuccess()) {
            loadRecentContacts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImInit(ImInitEvent event) {
        loadRecentContacts();
    }

    /**
     * Holds the current recents; loadRecentContacts replaces the list whole and never edits it in
     * place.
     */
    private class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<RecentContact> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_chat, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; the
            // row's views are found again on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecentContact contact = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(UserInfoHelper.getUserTitleName(contact.getContactId(), contact.getSessionType()));
            String content = contact.getContent();
            MsgTypeEnum type = contact.getMsgType();
            // For example, an image message with no text shows its type name; undef and
            // notification messages keep their own content even when it is empty.
            if (TextUtils.isEmpty(content) && type != MsgTypeEnum.undef && type != MsgTypeEnum.notification) {
                // A picture, video and the like carry no text: named by type, as in their push text.
                content = ImCache.getMsgTypeName(type);
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(content);
            TextView unread = holder.itemView.findViewById(R.id.tv_unread);
            unread.setText(String.valueOf(contact.getUnreadCount()));
            // The count is hidden at zero, so only sessions with unread messages show a badge.
            unread.setVisibility(contact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind so that a reused row opens the session it now
            // shows.
            holder.itemView.setOnClickListener(v -> open(contact));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
