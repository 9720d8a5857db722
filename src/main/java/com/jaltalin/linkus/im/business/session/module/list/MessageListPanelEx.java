/*
 * Keeps one session's IMMessage objects in a list and shows them through a RecyclerView whose
 * adapter reads that same list, so each change to the list is followed by an adapter notification.
 * The constructor registers two observers and loads the first block, and onDestroy must unregister
 * both using the same instances. Incoming and sent messages are appended only when they belong to
 * the current container's session and their uuid is not yet listed, while status updates patch the
 * matching row in place. A long press opens an action sheet: choosing forward stores the message
 * and launches the picker, and onActivityResult then builds and sends the forward message and
 * hands it to onMsgSend, which appends it only if it targets the open session.
 */
package com.jaltalin.linkus.im.business.session.module.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.forward.ForwardImActivity;
import com.jaltalin.linkus.im.business.session.helper.MessageListPanelHelper;
import com.jaltalin.linkus.im.business.session.helper.TeamNotificationHelper;
import com.jaltalin.linkus.im.business.session.module.Container;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.NotificationAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import actionsheet.ActionSheetDialog;
import com.jaltalin.linkus.libs.utils.CompatUtils;

/**
 * The message list of a chat screen: the session's stored messages (oldest first, the newest 100), messages
 * arriving or sent while it is open, and the status of sent messages. Cleared when the session history is cleared.
 * A long press on a message offers to forward it to a chat picked in ForwardImActivity.
 */
public class MessageListPanelEx {
    /**
     * The count requested by the single query in loadMessages; the class never asks for a further
     * block, so the list starts with whatever that one query returns.
     */
    private static final int LOAD_LIMIT = 100;
    /** Below 256, so the input panel's actions do not take the result. */
    private static final int REQUEST_FORWARD = 20;
    /**
     * Set when the forward entry of the long-press menu is chosen. It is reset to null only after
     * a result for REQUEST_FORWARD passes the checks in onActivityResult, so a cancelled pick
     * leaves it set.
     */
    private IMMessage forwardMessage;

    /**
     * Not final because reload swaps it; the observers and the touch listener read this field at
     * call time, so they follow the new session.
     */
    private Container container;
    private final View rootView;
    private final RecyclerView messageListView;
    /**
     * The adapter's only data source: a row position equals the index here, which lets indexOf
     * results be used to notify single rows.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter = new MsgAdapter();
    /**
     * Message to scroll to after loading; when it is null or not among the loaded items, the list
     * scrolls to the bottom instead.
     */
    private IMMessage anchor;
    private final boolean recordOnly;
    private final boolean remote;

    /**
     * Status pushes can concern any session, so isMyMessage filters them first. The status is
     * copied onto the listed object with the same uuid, and only that row is rebound.
     */
    private final Observer<IMMessage> messageStatusObserver = message -> {
        if (isMyMessage(message)) {
            int i = indexOf(message.getUuid());
            if (i >= 0) {
                items.get(i).setStatus(message.getStatus());
                adapter.notifyItemChanged(i);
            }
        }
    };

    /**
     * Fired when a session's local history is cleared; the account comparison keeps a clear of
     * another session from emptying this list, and container is null-checked first.
     */
    private final MessageListPanelHelper.LocalMessageObserver clearObserver = account -> {
        if (container != null && TextUtils.equals(account, container.account)) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    };

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.anchor = anchor;
        this.recordOnly = recordOnly;
        this.remote = remote;
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.setAdapter(adapter);
        // Touching the list asks the proxy to collapse the input panel; returning false lets the
        // RecyclerView still handle the touch, so scrolling keeps working.
        messageListView.setOnTouchListener((v, event) -> {
            this.container.proxy.shouldCollapseInputPanel();
            return false;
        });
        // Both registrations pass true to subscribe; onDestroy passes false with the same
        // instances, which is why the observers are held in final fields.
        NIMSDK.getMsgServiceObserve().observeMsgStatus(messageStatusObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true);
        // Runs last, after the layout manager and adapter are set, so the scroll in loadMessages
        // acts on a ready list.
        loadMessages();
    }

    /** Takes another session (or anchor) and loads its messages. */
    public void reload(Container container, IMMessage anchor) {
        // The observers are not registered again: they read the container field, so they switch to
        // the new session on their own.
        this.container = container;
        this.anchor = anchor;
        loadMessages();
    }

    private void loadMessages() {
        // Clearing first means a reload never mixes two sessions' messages.
        items.clear();
        items.addAll(NIMSDK.getMsgService().queryMessageListBlock(container.account, container.sessionType, 0, LOAD_LIMIT));
        adapter.notifyDataSetChanged();
        // Example: an anchor found at index 40 scrolls to row 40 and skips the bottom scroll; a
        // null anchor, or one not found, falls through to scrollToBottom.
        if (anchor != null) {
            int i = indexOf(anchor.getUuid());
            if (i >= 0) {
                messageListView.scrollToPosition(i);
                return;
            }
        }
        scrollToBottom();
    }

    /** Not a search-result list: the session itself is shown. */
    public boolean isSessionMode() {
        // Depends only on the remote flag given at construction; reload does not change it.
        return !remote;
    }

    /**
     * Each message is checked on its own: messages of other sessions, and uuids already listed
     * (for example one that onMsgSend added), are skipped. The list is refreshed and scrolled only
     * if at least one message was appended.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage m : messages) {
            if (isMyMessage(m) && indexOf(m.getUuid()) < 0) {
                items.add(m);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * The uuid check stops a repeated call for the same message from adding a second row. The list
     * scrolls to the bottom even when nothing was appended, for example after a forward to another
     * session.
     */
    public void onMsgSend(IMMessage message) {
        if (isMyMessage(message) && indexOf(message.getUuid()) < 0) {
            items.add(message);
            // Only the new last position is notified, because an append does not shift earlier
            // rows.
            adapter.notifyItemInserted(items.size() - 1);
        }
        scrollToBottom();
    }

    /** Marks the session read (its unread count is cleared). */
    public void sendReceipt() {
        NIMSDK.getMsgService().clearUnreadCount(container.account, container.sessionType);
    }

    /** The other side read the messages: the rows are shown again. */
    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        // Guard: on an empty list, size() - 1 would be -1, which is not a valid position.
        if (!items.isEmpty()) {
            messageListView.scrollToPosition(items.size() - 1);
        }
    }

    /** The list background: the image at uri, else the colour (0: keep the default). */
    public void setChattingBackground(String uriString, int color) {
        // The image is tried first; a uri that fails to open, or a stream that does not decode
        // (createFromStream returns null), falls through to the colour. Example: an unreadable uri
        // with colour 0xFF000000 gives a black background.
        if (!TextUtils.isEmpty(uriString)) {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = container.activity.getContentResolver().openInputStream(Uri.parse(uriString))) {
                Drawable d = Drawable.createFromStream(in, uriString);
                if (d != null) {
                    messageListView.setBackground(d);
                    return;
                }
            } catch (Exception ignored) {
                // keeps the default background
            }
        }
        if (color != 0) {
            messageListView.setBackgroundColor(color);
        }
    }

    public boolean onBackPressed() {
        // Never consumes a back press, so the caller always handles it.
        return false;
    }

    public void onResume() {
        // Rebinds every row, which refreshes the names, times and statuses shown.
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Mirrors the registrations in the constructor; without it the observers would stay
        // registered after the screen is gone.
        NIMSDK.getMsgServiceObserve().observeMsgStatus(messageStatusObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early on other request codes, on a cancelled pick, on missing data, and when no
        // message was chosen for forwarding.
        if (requestCode != REQUEST_FORWARD || resultCode != android.app.Activity.RESULT_OK || data == null || forwardMessage == null) {
            return;
        }
        // The picked row: a recent session (type 2), a group (1) or an extension with an IM account (0).
        AlphaListItem item = CompatUtils.getSerializableExtraCompat(data, "data", AlphaListItem.class);
        // The type defaults to P2P, so an extension row, which carries only an IM account, is
        // forwarded as a one-to-one chat.
        String sessionId = null;
        SessionTypeEnum type = SessionTypeEnum.P2P;
        if (item != null && item.getItemType() == 2) {
            RecentContact recent = (RecentContact) item.getData();
            sessionId = recent.getContactId();
            type = recent.getSessionType();
        } else if (item != null && item.getData() instanceof Team) {
            sessionId = ((Team) item.getData()).getId();
            type = SessionTypeEnum.Team;
        } else if (item != null && item.getData() instanceof ExtensionModel) {
            sessionId = ((ExtensionModel) item.getData()).getImId();
        }
        // A null or empty id (an unknown row type, or an extension without an IM account) sends
        // nothing but still clears forwardMessage below.
        if (!TextUtils.isEmpty(sessionId)) {
            IMMessage message = MessageBuilder.createForwardMessage(forwardMessage, sessionId, type);
            // The new message is sent, with false passed as the resend flag, and then handed to
            // onMsgSend, which lists it only when the target is this session.
            NIMSDK.getMsgService().sendMessage(message, false);
            onMsgSend(message);
        }
        forwardMessage = null;
    }

    private void showLongClickMenu(IMMessage message) {
        // The sheet closes on back or on a touch outside it, and forward is its only entry.
        ActionSheetDialog dialog = new ActionSheetDialog(container.activity).createDialog()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addItemRes(R.string.im_forward, ActionSheetDialog.SheetTextColor.Black, which -> {
            // The message is stored before the picker starts, because the result later brings back
            // only the picked row.
            forwardMessage = message;
            ForwardImActivity.startActivityForResult(container.activity, REQUEST_FORWARD);
        });
        dialog.show();
    }

    private boolean isMyMessage(IMMessage message) {
        // Both session type and id must match, so a message of another session type that carries
        // the same id string stays out.
        return message.getSessionType() == container.sessionType && TextUtils.equals(message.getSessionId(), container.account);
    }

    /**
     * A linear scan by uuid over the loaded block plus any messages added while the screen is
     * open. It returns -1 when the uuid is absent, which callers treat as not listed.
     */
    private int indexOf(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /** The text a message row shows. */
    static String contentOf(Context context, IMMessage m) {
        // Any other message type, including custom, falls back to the custom type name.
        switch (m.getMsgType()) {
            case text:
            case tip:
            case robot:
                return m.getContent();
            case file:
                // Example: a file attachment named report.pdf is shown as [report.pdf].
                return "[" + ((FileAttachment) m.getAttachment()).getDisplayName() + "]";
            case image:
            case video:
                return ImCache.getMsgTypeName(m.getMsgType());
            case notification:
                return notificationText(context, m);
            default:
                return ImCache.getMsgTypeName(MsgTypeEnum.custom);
        }
    }

    private static String notificationText(Context context, IMMessage m) {
        // An empty string is returned for attachments that are not notifications and for
        // notification kinds not handled below.
        String from = ImCache.getNickNameByImId(m.getFromAccount());
        if (!(m.getAttachment() instanceof NotificationAttachment)) {
            return "";
        }
        NotificationAttachment a = (NotificationAttachment) m.getAttachment();
        switch (a.getType()) {
            case InviteMember:
            case KickMember: {
                List<String> names = new ArrayList<>();
                // Each target account becomes a nick name before TeamNotificationHelper joins
                // them; invite and kick both put the sender and the joined list into the same two
                // format slots.
                for (String acc : ((MemberChangeAttachment) a).getTargets()) {
                    names.add(ImCache.getNickNameByImId(acc));
                }
                String targets = TeamNotificationHelper.buildMemberListAccount(names, null);
                return context.getString(a.getType() == com.netease.nimlib.sdk.msg.constant.NotificationType.InviteMember
                        ? R.string.im_notify_invite : R.string.im_notify_kick, from, targets);
            }
            case LeaveTeam:
                return context.getString(R.string.im_notify_leave, from);
            case DismissTeam:
                return context.getString(R.string.im_notify_dismiss, from);
            case TransferOwner:
                return context.getString(R.string.im_notify_transfer, from);
            case UpdateTeam: {
                // Only a changed name gets the rename text; an update without a name gives the
                // generic text. Example: Name set to Sales gives im_notify_rename filled with the
                // sender and Sales.
                Object name = ((UpdateTeamAttachment) a).getUpdatedFields().get(TeamFieldEnum.Name);
                return name == null ? context.getString(R.string.im_notify_update, from)
                        : context.getString(R.string.im_notify_rename, from, String.valueOf(name));
            }
            default:
                return "";
        }
    }

    /**
     * Holds the three text views of one row, looked up once, so binding does not search the view
     * tree again.
     */
    static class MsgHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;
        final TextView status;

        MsgHolder(View v) {
            super(v);
            name = v.findViewById(R.id.message_item_name);
            content = v.findViewById(R.id.message_item_content);
            status = v.findViewById(R.id.message_item_status);
        }
    }

    private class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {
        @NonNull
        @Override
        public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; the parent is
            // still passed so the layout's parameters apply.
            return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
            IMMessage m = items.get(position);
            Context context = holder.itemView.getContext();
            // Notifications and tips show only the time, with no sender, and they get no
            // long-press menu.
            boolean notice = m.getMsgType() == MsgTypeEnum.notification || m.getMsgType() == MsgTypeEnum.tip;
            String time = TimeUtil.getTimeShowString(context, m.getTime(), false);
            // Me is shown only for an outgoing message sent from the logged-in account; any other
            // message shows the sender's nick name.
            String who = m.getDirect() == MsgDirectionEnum.Out && TextUtils.equals(m.getFromAccount(), NimUIKit.getAccount())
                    ? context.getString(R.string.im_me) : ImCache.getNickNameByImId(m.getFromAccount());
            holder.name.setText(notice ? time : who + "  " + time);
            holder.content.setText(contentOf(context, m));
            // The status line shows only for outgoing messages that failed or are still sending;
            // every other case hides it, which also resets a recycled row.
            if (m.getDirect() == MsgDirectionEnum.Out && m.getStatus() == MsgStatusEnum.fail) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.im_send_failed);
            } else if (m.getDirect() == MsgDirectionEnum.Out && m.getStatus() == MsgStatusEnum.sending) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.im_sending);
            } else {
                holder.status.setVisibility(View.GONE);
            }
            // The listener is set, or cleared with null, on every bind, because a row is recycled
            // between notices and normal messages. When the proxy disables long clicks, returning
            // false leaves the press unhandled.
            holder.itemView.setOnLongClickListener(notice ? null : v -> {
                if (!container.proxy.isLongClickEnabled()) {
                    return false;
                }
                showLongClickMenu(m);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
