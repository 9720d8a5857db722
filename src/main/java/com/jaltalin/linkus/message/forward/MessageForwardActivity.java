/*
 * Lets the user pick a conversation to forward a message to, then watches for that message's
 * delivery result. The message arrives as the "msg_vo" intent extra. A list fragment is shown
 * first, and its search button swaps in ForwardSearchFragment. Both pages lead to the same
 * confirmation dialog. On confirm, ConversationManager.forwardMessage runs, and a successful
 * result stores the outgoing message or messages and shows a progress dialog. MessageEvents from
 * EventBus for the chosen conversation are matched by request id: the activity finishes when the
 * message is sent, and otherwise shows an error. fragmentDepth tracks search pages pushed over the
 * list, so Back either pops one page or closes the activity.
 */
package com.jaltalin.linkus.message.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.databinding.ActivityMessageForwardBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.ForwardResultVo;
import com.jaltalin.linkus.message.vo.MsgsVo;

import app.login.ConversationManager;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

public class MessageForwardActivity extends ToolBarBindingActivity<ActivityMessageForwardBinding> {
    /**
     * The message being forwarded, read from the intent in findView.
     */
    private MsgsVo msgVo;
    /**
     * Non-null while a confirmation dialog is open. Both buttons clear it, so the check in
     * showConfirmDialog stops dialogs from stacking.
     */
    private AlertDialog dialog;
    /**
     * Set when the user confirms. Status events from any other conversation are ignored.
     */
    private ConversationVo targetConversation;

    /**
     * After a successful forward, exactly one of pendingMsg and pendingMsgs is set. After a failed
     * forward, both are null.
     */
    private MsgsVo pendingMsg;
    private List<MsgsVo> pendingMsgs;

    /**
     * Number of search pages on top of the list fragment. Zero means the list is showing.
     */
    private int fragmentDepth = 0;

    private void showConfirmDialog(ConversationVo conversationVo) {
        String msg = getString(R.string.im_forward_confirm, conversationVo.getTo_user().getName());
        // A second tap while the dialog is open does nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(EditTextHelper.getColoredText(activity, R.string.public_tip, R.color.text_title))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.call_cancel, this::onDialogCancel)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> onDialogConfirm(conversationVo, dialog, which))
                    .create();
            dialog.show();
        }
    }

    private void showForwardListFragment() {
        ForwardListFragment fragment = ForwardListFragment.newInstance();
        fragment.setSearchClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The count is raised before the search page is pushed, so Back or cancel can undo
                // both together.
                fragmentDepth++;
                showSearchFragment();
            }
        });

        fragment.setOnItemClickListener(this::onConversationItemClick);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_layout, fragment);
        // The list is also added to the back stack. At depth 0, however, onBackPressed finishes
        // the activity instead of popping, so the container is never left empty.
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showSearchFragment() {
        ForwardSearchFragment fragment = ForwardSearchFragment.newInstance();
        fragment.setCancelClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Same effect as Back: lower the depth and show the list again.
                fragmentDepth--;
                getSupportFragmentManager().popBackStack();
            }
        });

        fragment.setOnItemClickListener(this::onSearchItemClick);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces the list rather than layering over it. popBackStack restores the list.
        ft.replace(R.id.fragment_layout, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onDialogCancel(DialogInterface dialogInterface, int which) {
        dialog = null;
    }

    private void onDialogConfirm(ConversationVo conversationVo, DialogInterface dialogInterface, int which) {
        targetConversation = conversationVo;
        // If the result is null, nothing is stored and no progress is shown, but the dialog
        // reference is still cleared below.
        ForwardResultVo resultVo = ConversationManager.getInstance().forwardMessage(conversationVo, msgVo);
        if (resultVo != null) {
            if (resultVo.isSuccess()) {
                // Result types 50 and 60 carry a List of messages. Any other type carries a single
                // MsgsVo.
                if (resultVo.getType() == 50 || resultVo.getType() == 60) {
                    pendingMsg = null;
                    pendingMsgs = (List<MsgsVo>) resultVo.getObject();
                } else {
                    pendingMsg = (MsgsVo) resultVo.getObject();
                    pendingMsgs = null;
                }

                // The progress dialog stays until a matching status event closes it, or until the
                // activity finishes or is destroyed.
                showProgressDialog();
            } else {
                ToastUtils.showBottomToastText(resultVo.getTips());
                pendingMsg = null;
                pendingMsgs = null;
            }
        }
        // Cleared so the next item click can open a new confirmation.
        dialog = null;
    }

    private void onConversationItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows in the list fragment's adapter are ConversationVo objects. The search adapter wraps
        // each one in an AlphaListItem, which onSearchItemClick unwraps.
        Object o = adapter.getData().get(position);
        ConversationVo conversationVo = (ConversationVo) o;
        showConfirmDialog(conversationVo);
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object o = adapter.getData().get(position);
        AlphaListItem item = (AlphaListItem) o;
        ConversationVo conversationVo = (ConversationVo) item.getItem();
        showConfirmDialog(conversationVo);
    }


    public static void start(Context context, MsgsVo msgVo) {
        Intent intent = new Intent(context, MessageForwardActivity.class);
        // The message must be Serializable, because findView reads it back with
        // getSerializableExtraCompat.
        intent.putExtra("msg_vo", msgVo);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.message_select_session);
        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);

        showForwardListFragment();

        msgVo = CompatUtils.getSerializableExtraCompat(getIntent(), "msg_vo", MsgsVo.class);
        // The check avoids registering twice with EventBus if findView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageEvent event) {
        // Before any forward is confirmed, targetConversation is null, so every event is dropped.
        if (targetConversation == null || event.getMsgsVo().getCnv_id() != targetConversation.getId()) {
            return;
        }

        MsgsVo msgsVo = event.getMsgsVo();
        // Single-message path. Status 1 shows "sent" and finishes. Status 2 shows
        // ConversationManager's error text. Status 3 shows the event's tips. For 2 and 3, clearing
        // pendingMsg makes later events for this request fall through both branches. Any other
        // status keeps waiting.
        if (pendingMsgs == null && pendingMsg != null) {
            if (Objects.equals(pendingMsg.getRequest_id(), msgsVo.getRequest_id())) {
                if (msgsVo.getDelivery_status() == 1) {
                    ToastUtils.showBottomMessage(R.string.im_sent);
                    finish();
                } else if (msgsVo.getDelivery_status() == 2) {
                    closeProgressDialog();
                    ToastUtils.showBottomToastText(ConversationManager.getInstance().getSendErrorText(msgsVo, getResources(), R.string.message_forward_fail));
                    pendingMsg = null;
                } else if (msgsVo.getDelivery_status() == 3) {
                    closeProgressDialog();
                    ToastUtils.showBottomMessage(event.getTips());
                    pendingMsg = null;
                }
            }
            return;
        }

        if (pendingMsg == null && pendingMsgs != null) {
            // The tracked message is the first one unless it has no files, in which case it is the
            // second. For example, with [text, file] the file message is tracked.
            MsgsVo vo = pendingMsgs.get(0);
            if (!CollectionUtils.isNotEmpty(vo.getFilesVoList())) {
                vo = pendingMsgs.get(1);
            }
            if (Objects.equals(vo.getRequest_id(), msgsVo.getRequest_id())) {
                if (msgsVo.getDelivery_status() == 1) {
                    ToastUtils.showBottomMessage(R.string.im_sent);
                    finish();
                } else {
                    // Any status other than 1 is reported as a failure. pendingMsgs is kept, so a
                    // later status 1 for the same request still finishes the activity.
                    closeProgressDialog();
                    ToastUtils.showBottomMessage(R.string.message_forward_fail);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentDepth == 0) {
            finish();
        } else {
            fragmentDepth--;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog so it does not outlive the activity, then stops receiving
        // status events.
        closeProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityMessageForwardBinding.inflate(getLayoutInflater());
    }
}
