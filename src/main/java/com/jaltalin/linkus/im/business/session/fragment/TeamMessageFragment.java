/*
 * Team-session version of the chat fragment. It replaces the base send check with a team
 * membership check and shows a leave-group dialog when the user is not a member. findView
 * subscribes it to EventBus so an ExtensionChangeEvent refreshes the message list, and onDestroy
 * unsubscribes it. The team comes from setTeam or is loaded lazily from the team provider.
 */
package com.jaltalin.linkus.im.business.session.fragment;

import android.view.View;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;

import log.Logger;

import app.login.LoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

public class TeamMessageFragment extends ImFragment{

    /**
     * Given by setTeam, or loaded on the first send check. It stays null until a lookup succeeds.
     */
    private Team team;

    @Override
    public void findView(View v) {
        super.findView(v);
        // The registration check stops a second findView call from registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Runs on the main thread, so the list can be refreshed directly.
        refreshMessageList();
    }

    @Override
    public boolean isAllowSendMessage() {
        if (ImCache.isImStop()) {
            showToast(R.string.im_tip_chat_stop);
            return false;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return false;
        }

        // A cached team is reused. The provider is asked only while the field is null.
        if (team == null) {
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }
        if (team != null) {
            Logger.debug("异常退群 isAllowSendMessage isMyTeam = " + team.isMyTeam() + ",teamId =" + team.getId()
                    + ",account =" + ImCache.getAccount());
            // For a non-member, the ids of joined teams are logged and searchTeam is called. Its
            // callbacks only log, and the return value below is decided before they run.
            if (!team.isMyTeam()) {
                StringBuilder logSb = new StringBuilder();
                for (Team team : NIMSDK.getTeamService().queryTeamListBlock()) {
                    logSb.append(team.getId());
                    logSb.append(",");
                }
                Logger.debug("异常退群 当前账号所加入的群id列表--->" + logSb);
                NIMSDK.getTeamService().searchTeam(sessionId).setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        Logger.debug("异常退群 在isMyTeam获取为false的情况下调用searchTeam之后再调用"
                                + " isMyTeam = " + TeamMessageFragment.this.team.isMyTeam() + ",teamId =" + TeamMessageFragment.this.team.getId());
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.debug("异常退群 在isMyTeam获取为false的情况下调用searchTeam失败 code =" + code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logger.debug("异常退群 在isMyTeam获取为false的情况下调用searchTeam失败 exception");
                    }
                });
            }
        }
        Logger.debug("异常退群 isAllowSendMessage team --> " + team);
        // A missing team or a non-member team shows the leave-group dialog and blocks the send.
        if (team == null || !team.isMyTeam()) {
            DialogUtils.showConfirmDialog(activity, 0, R.string.im_tip2_group_leave, R.string.public_ok, null, true);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what findView registered.
        EventBus.getDefault().unregister(this);
    }

    public void setTeam(Team team) {
        // The team passed here replaces any cached team used by the membership check.
        Logger.debug("异常退群 setTeam team --> " + team);
        this.team = team;
    }
}
