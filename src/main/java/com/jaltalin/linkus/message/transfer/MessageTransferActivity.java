/*
 * Lets the user pick an extension or a queue and hands the chosen conversation to it. findView
 * optionally preloads transfer queues in the background, then mounts MessageTransferMainFragment
 * with a callback that leads to confirmTransfer. After the user confirms, doTransfer calls
 * ConversationManager.transferConversation on the SDK thread pool and maps the returned code to an
 * activity result or an error toast. The loaded queues live in ConversationManager and are cleared
 * in onDestroy. A caller opens this screen through start and receives RESULT_OK when the transfer
 * went through.
 */
package com.jaltalin.linkus.message.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.threadpool.ThreadPoolManager;
import app.login.ConversationManager;
import app.directory.ExtensionManager;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.vo.QueueVo;
import com.jaltalin.linkus.model.ExtensionModel;

public class MessageTransferActivity extends ToolBarActivity {
    /**
     * Read from the "cnv_id" extra and -1 when the extra is absent. It is sent unchanged to
     * transferConversation.
     */
    private int conversationId;

    public MessageTransferActivity() {
        super(R.layout.activity_message_transfer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated screen (after a rotation) starts afresh: findView builds its pages again, and
        // they hold the pick listener, which can't be saved.
        super.onCreate(null);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.im_contact_select);
        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);
        // Must match the extra key written in start.
        conversationId = getIntent().getIntExtra("cnv_id",-1);

        // Queues are only fetched when the message feature is on, and the main fragment is shown
        // only after that load ends, so the queue page reads data that is already loaded. With the
        // feature off, the fragment is shown at once.
        if (ConversationManager.getInstance().isMessageFeatureEnabled()) {
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected void onCancelled(Void unused) {
                    closeProgressDialog();
                }

                @Override
                protected void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                protected Void doInBackground(Void... args) {
                    ConversationManager.getInstance().loadTransferQueues();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    closeProgressDialog();
                    showMainFragment();
                }
            }.execute();
        } else {
            showMainFragment();
        }
    }

    /**
     * Every selection from any child page reaches confirmTransfer through this lambda. The
     * fragment is added rather than replaced into fragment_layout.
     */
    private void showMainFragment() {
        MessageTransferMainFragment mainFragment = new MessageTransferMainFragment(item -> {
            confirmTransfer(item);
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_layout, mainFragment);
        transaction.commit();
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * Launched for a result with request code 100010, which the calling activity must match in its
     * result handling.
     */
    public static void start(Activity activity,  int conversationId) {
        Intent transferIntent = new Intent(activity, MessageTransferActivity.class);
        transferIntent.putExtra("cnv_id",conversationId);
        activity.startActivityForResult(transferIntent, 100010);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queues loaded in findView, so the next transfer screen loads them afresh.
        ConversationManager.getInstance().clearTransferQueues();
    }

    private void confirmTransfer(AlphaListItem item) {
        // Type 0 items carry an ExtensionModel. Picking the logged-in extension shows a toast and
        // stops before the confirm dialog. Other types go straight to the dialog.
        if (item.getType() == 0){
            ExtensionModel extensionModel = (ExtensionModel) item.getData();
            //不能转接给自己
            if (extensionModel.getExtId() == ExtensionManager.getInstance().getLoginExtension().getExtId()) {
                showToast(R.string.message_transfer_fail_tip);
                return;
            }
        }

        // The dialog is created non-cancelable (the final false). Only the confirm button starts
        // doTransfer.
        DialogUtils.showConfirmDialog(activity, 0, R.string.message_transfer_tip,
                R.string.setting_confirm,
                R.string.public_cancel,
                (dialog, which) -> doTransfer(item, dialog, which),
                null, false);
    }

    private void doTransfer(AlphaListItem item, DialogInterface dialog, int which) {
        // Checked on the UI thread before any progress dialog, so an offline tap only shows a
        // toast.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }


        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... args) {
                int targetId;
                String targetType;
                // The same type split as confirmTransfer: type 0 sends the extension id with an
                // empty target type, and any other type is cast to QueueVo and sent with "queue".
                if (item.getType() == 0) {
                    ExtensionModel extitem = (ExtensionModel) item.getData();
                    targetId = extitem.getExtId();
                    targetType = "";
                } else {
                    QueueVo queueitem = (QueueVo) item.getData();
                    targetId = queueitem.getId();
                    targetType = "queue";
                }
                return ConversationManager.getInstance().transferConversation(conversationId,
                        targetId,targetType).getCode();
            }
            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // Code 0 finishes with RESULT_OK. For other codes the screen stays open and shows
                // the string that getErrorStringRes maps to the code.
                if (code == 0) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // These two codes still set RESULT_OK, without finishing, so the caller sees a
                    // success result once the user leaves, even though an error toast is shown.
                    if (code == 80019 || code == 80010) {
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                    }
                    int errorRes = ConversationManager.getInstance().getErrorStringRes(code);
                    showToast(errorRes);
                }
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getSdkPool());
    }
}
