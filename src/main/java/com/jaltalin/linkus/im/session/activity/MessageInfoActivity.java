/*
 * Shows the chat-information screen for one peer-to-peer account: avatar and name, a mute toggle,
 * message search, history clearing, and creating a group chat from this conversation. The account
 * is read in findView, preferring the contactId of a serialized RecentContact extra over the
 * EXTRA_ACCOUNT string. setListener then binds the views, and onResume syncs the mute checkbox
 * with the NIM friend service. Group creation, clearing and muting are each refused while IM is
 * stopped or LoginManager reports isPrivacyAccepted. When a started screen returns RESULT_OK, this
 * screen returns RESULT_OK as well and closes.
 */
package com.jaltalin.linkus.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.session.helper.MessageListPanelHelper;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.NetworkUtil;
import com.jaltalin.linkus.im.session.search.SearchMessageActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ExtensionModel;

import log.Logger;

import java.util.ArrayList;
import java.util.Objects;

import app.login.LoginManager;

/**
 * 聊天信息主页面
 */
public class MessageInfoActivity extends ToolBarActivity {
    /**
     * Intent key for the peer account; both startActivity overloads write it.
     */
    private final static String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    /**
     * Checked means muted, the inverse of the friend service's isNeedMessageNotify flag; assigned
     * in setListener and used by updateSwitchBtn in onResume.
     */
    private CheckBox msgCb;
    /**
     * NIM account of the peer whose information is shown; every action on this screen targets it.
     */
    private String account;

    public MessageInfoActivity() {
        super(R.layout.message_info_activity, R.string.im_chat_information);
    }

    /**
     * Opens the contact selector for a new team with a limit of 200. For the user's own account it
     * starts with no preset members and request code 101. Otherwise it presets the current user
     * and the peer and uses request code 100. External contacts are refused before either branch.
     */
    private void createTeamMsg() {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        ExtensionModel model = ImCache.getExtensionModelByImId(account);
        if (ImCache.isExternal(model)) {
            ToastUtils.showBottomMessage(R.string.im_tip_chatgroup_permission);
            return;
        }
        Logger.print("====>?" + ImCache.getAccount() + ", account ==>" + account);
        ArrayList<String> memberList = new ArrayList<>();
        if (Objects.equals(ImCache.getAccount(), account)) {
            memberList.add(account);
            ImContactsActivity.Option option = TeamHelper.getCreateContactSelectOption_(null, 200);
            NimUIKit.startContactSelector_(activity, option, 101);
        } else {
            memberList.add(ImCache.getAccount());
            memberList.add(account);
            ImContactsActivity.Option option = TeamHelper.getCreateContactSelectOption_(memberList, 200);
            NimUIKit.startContactSelector_(this, option, 100);
        }
    }


    /**
     * Starts the screen from any Context, so FLAG_ACTIVITY_NEW_TASK is added; no result is
     * returned to the caller.
     */
    public static void startActivity(Context context, String account) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    private void updateSwitchBtn() {
        FriendService friendService = NIMSDK.getFriendService();
        // The box is detached from its listener while it is set, so this sync does not send a
        // setMessageNotify request back to the server.
        boolean isNeedMessageNotify = friendService.isNeedMessageNotify(this.account);
        // isNeedMessageNotify为true表示开启消息提醒
        msgCb.setOnCheckedChangeListener(null);
        msgCb.setChecked(!isNeedMessageNotify);
        msgCb.setOnCheckedChangeListener(onMsgChangedListener);
    }

    @Override
    public void findView() {
        // A RecentContact extra takes priority; EXTRA_ACCOUNT is only read when it is absent.
        RecentContact recentContact = CompatUtils.getSerializableExtraCompat(getIntent(), "recentContact", RecentContact.class);
        if (recentContact != null) {
            account = recentContact.getContactId();
        } else {
            account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        }
        // setListener uses account, so account must be set before this call.
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that ends with RESULT_OK, such as the contact selectors started by
        // createTeamMsg, closes this screen and passes RESULT_OK on to its caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 查询刷新
        updateSwitchBtn();
    }

    public void setListener() {
        HeadImageView buddyHead = findViewById(R.id.imageViewHeader);
        TextView buddyName = findViewById(R.id.textViewName);
        buddyName.setTypeface(CollectionUtils.getTypeface());
        buddyHead.loadBuddyAvatar(account);
        buddyName.setText(UserInfoHelper.getUserDisplayName(account));
        findViewById(R.id.ll_im_contact_info).setOnClickListener(headImgClick);
        findViewById(R.id.ll_im_add_member).setOnClickListener(createGroupChatListener);
        // 免打扰
        TextView tv = findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_title);
        tv.setText(R.string.im_mute_notification);
        tv = findViewById(R.id.delete_msg_layout).findViewById(R.id.msg_tv);
        tv.setText(R.string.im_history_clear);
        msgCb = findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_toggle);
        // The mute row is hidden when the peer is the logged-in user's own account.
        if (account.equals(ImCache.getAccount())) {
            findViewById(R.id.msg_toggle_layout).setVisibility(View.GONE);
        }
        // The listener is attached here once; updateSwitchBtn later detaches and reattaches it
        // around each programmatic change.
        msgCb.setOnCheckedChangeListener(onMsgChangedListener);
        findViewById(R.id.query_msg_layout).setOnClickListener(searchMsgListener);
        findViewById(R.id.delete_msg_layout).setOnClickListener(deleteMsgListener);
    }

    View.OnClickListener headImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //用户信息
            ExtensionModel extensionModelByP2P = ImCache.getExtensionModelByP2P(account);
            boolean isExternal = ImCache.isExternal(extensionModelByP2P);
            ExtensionDetailFragment.openWithSource(activity, extensionModelByP2P, isExternal);
        }
    };
    View.OnClickListener createGroupChatListener = v -> createTeamMsg();

    private final CompoundButton.OnCheckedChangeListener onMsgChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean check) {
            // Each refusal sets the box back to its previous state, because the server setting was
            // not changed.
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                msgCb.setChecked(!check);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                msgCb.setChecked(!check);
                return;
            }

            if (!NetworkUtil.isNetAvailable(MessageInfoActivity.this)) {
                showToast(R.string.nonetworktip_error);
                msgCb.setChecked(!check);
                return;
            }
            // The box is checked for mute, so the notify flag sent is its inverse.
            NIMSDK.getFriendService().setMessageNotify(account, !check).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {

                }

                @Override
                public void onFailed(int code) {
                    // Code 408 shows the no-network tip and any other code a generic message.
                    // Either way the checkbox is reverted. onSuccess leaves it as toggled.
                    if (code == 408) {
                        showToast(R.string.nonetworktip_error);
                    } else {
                        showToast("on failed:" + "onMsgChangedListener");
                    }
                    // revert
                    msgCb.setChecked(!check);
                }

                @Override
                public void onException(Throwable exception) {
                    showToast("on exception:" + "onMsgChangedListener");
                    msgCb.setChecked(!check);
                }
            });
        }
    };

    /**
     * Opens message search limited to this P2P conversation.
     */
    View.OnClickListener searchMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchMessageActivity.start(MessageInfoActivity.this.activity, account, SessionTypeEnum.P2P);
        }
    };

    View.OnClickListener deleteMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return;
            }

            // History is cleared only after the user confirms the dialog.
            DialogUtils.showDialog(activity, 0, R.string.im_tip_history_clear, R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
                NIMSDK.getMsgService().clearChattingHistory(MessageInfoActivity.this.account, SessionTypeEnum.P2P);
                // The helper is notified after the NIM call so message lists already open for this
                // account can clear their shown messages too.
                MessageListPanelHelper.getInstance().notifyClearMessages(MessageInfoActivity.this.account);
            }, null, true);
        }
    };

    /**
     * Starts the screen for a result with request code 123; the RecentContact extra is only added
     * when it is non-null, and findView prefers it over the account string.
     */
    public static void startActivity(Activity activity, String account, RecentContact recentContact) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageInfoActivity.class);
        if (recentContact != null) {
            intent.putExtra("recentContact", recentContact);
        }
        intent.putExtra(EXTRA_ACCOUNT, account);
        activity.startActivityForResult(intent, 123);
    }
}
