/*
 * Shows a group chat screen backed by TeamMessageFragment. findView registers the activity on
 * EventBus and with the team, team-member and contact observers, which onDestroy removes again.
 * Each onResume queries the team; updateTeamInfo stores the result, passes it to the fragment,
 * titles the bar with name and member count, and enables the menu only for teams the user belongs
 * to. A failed query shows a toast and closes the screen. The launchers can pass a backToClass
 * activity that onBackPressed returns to.
 */
package com.jaltalin.linkus.im.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.model.contact.ContactChangedObserver;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver;
import com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver;
import com.jaltalin.linkus.im.business.session.fragment.ImFragment;
import com.jaltalin.linkus.im.business.session.fragment.TeamMessageFragment;
import com.jaltalin.linkus.im.business.team.activity.NormalTeamInfoActivity;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.libs.utils.CompatUtils;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

/**
 * 群聊界面
 * <p/>
 */
public class TeamImActivity extends BaseImActivity {

    // 聊天对象
    private Team team;

    /**
     * Assigned in fragment(); observers and the EventBus handler dereference it, so it must be set
     * before they fire.
     */
    private TeamMessageFragment fragment;

    /**
     * Read from the intent in each findView; when non-null, pressing back also opens this
     * activity.
     */
    private Class<? extends Activity> backToClass;

    public TeamImActivity() {
        super(R.layout.nim_team_message_activity);
    }

    @Override
    public void findView() {
        super.findView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // jump2Message does not put this extra, so screens opened that way get no return target
        // from it.
        backToClass = CompatUtils.getSerializableExtraCompat(getIntent(), "backToClass", Class.class);
        // Also runs again from onNewIntent, repeating the registrations with the same observer
        // instances.
        registerTeamUpdateObserver(true);
    }

    @Override
    protected ImFragment fragment() {
        Bundle arguments = getIntent().getExtras();
        // With no extras the fragment receives null arguments and no session type.
        if (arguments != null) {
            arguments.putSerializable("type", SessionTypeEnum.Team);
        }

        fragment = new TeamMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);

        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Extension events of type 4 are ignored; every other type refreshes the message list.
        if (event.getType() == 4) {
            return;
        }
        fragment.refreshMessageList();
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first; then the target activity is brought forward,
        // clearing activities above it, and this one is finished.
        super.onBackPressed();
        if (backToClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        registerTeamUpdateObserver(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before findView so backToClass and the extras come from it.
        setIntent(intent);
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried on every resume, so returning from the team info screen shows the current name
        // and member count.
        requestTeamInfo();
    }

    private void onRequestTeamInfoFailed() {
        showToast(R.string.im_tip2_fetch_fail);
        // A team that cannot be fetched leaves nothing to show, so the screen closes.
        finish();
    }

    private void registerTeamUpdateObserver(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, register);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register);
    }

    TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // Until the first successful query sets team, updates are ignored; otherwise the first
            // team with a matching id is applied.
            if (team == null) {
                return;
            }

            for (Team t : teams) {
                if (t.getId().equals(team.getId())) {
                    Logger.debug("异常退群 teamDataChangedObserver onUpdateTeams team = " + t);
                    updateTeamInfo(t);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            if (team == null || TeamImActivity.this.team == null) {
                return;
            }

            // The removed team object is applied as is, so the title and the menu state follow its
            // own isMyTeam and member count.
            if (team.getId().equals(TeamImActivity.this.team.getId())) {
                Logger.debug("异常退群 teamDataChangedObserver onRemoveTeam team = " + team);
                updateTeamInfo(team);
            }
        }
    };
    TeamMemberDataChangedObserver teamMemberDataChangedObserver = new TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            // Member updates redraw the list; member removals are ignored.
            fragment.refreshMessageList();
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> members) {
        }
    };

    // 好友资料变动
    ContactChangedObserver friendDataChangedObserver = new ContactChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            fragment.refreshMessageList();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            fragment.refreshMessageList();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
            fragment.refreshMessageList();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            fragment.refreshMessageList();
        }

        @Override
        public void onMuteChangedList(String account) {

        }
    };

    /**
     * The query is asynchronous; success applies the team, while a failure code or exception
     * closes the screen.
     */
    private void requestTeamInfo() {
        // 请求群基本信息
        NIMSDK.getTeamService().queryTeam(sessionId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                Logger.debug("异常退群 requestTeamInfo team = " + team);
                updateTeamInfo(team);
            }

            @Override
            public void onFailed(int code) {
                Logger.debug("requestTeamInfo code = " + code);
                onRequestTeamInfoFailed();
            }

            @Override
            public void onException(Throwable exception) {
                Logger.debug("requestTeamInfo exception = " + exception);
                onRequestTeamInfoFailed();
            }
        });
    }

    private void updateTeamInfo(final Team team) {
        if (team == null) {
            return;
        }

        // Stored before the title is built so the listener and fragment see the same team.
        TeamImActivity.this.team = team;
        fragment.setTeam(team);

        // The title defaults to the generic group-chat string and uses the team's own name only
        // when TeamHelper reports it as edited.
        String teamName = getString(R.string.im_group_chat);
        boolean isEditedName = TeamHelper.isEditedName(sessionId);
        if (TeamImActivity.this.team == null) {
            teamName = sessionId;
        } else {
            if (isEditedName) {
                teamName = TeamImActivity.this.team.getName();
            }
        }

        // The count is appended separately: a team named "Sales" with 5 members shows "Sales" and
        // "(5)".
        setActionBarTitle(teamName, "(" + TeamImActivity.this.team.getMemberCount() + ")");
        // Members get an active menu; for others the menu is disabled and a server search
        // refreshes the count, while a failed search keeps the count already shown.
        if (team.isMyTeam()) {
            setRightIv(R.drawable.ic_toolbar_menu, listener);
        } else {
            // 暂时显示人数
            String finalTeamName = teamName;
            NIMSDK.getTeamService().searchTeam(sessionId).setCallback(new RequestCallback<Team>() {
                @Override
                public void onSuccess(Team team) {
                    // Re-titles with the count returned by the search, keeping the name chosen
                    // above.
                    setActionBarTitle(finalTeamName, "(" + team.getMemberCount() + ")");
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
            setRightIvDisable(R.drawable.ic_toolbar_menu);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Membership is checked again at click time because team may have been replaced since
            // the listener was set.
            if (TeamImActivity.this.team.isMyTeam()) {
                NormalTeamInfoActivity.start(TeamImActivity.this.activity, sessionId);
            }
        }
    };

    /**
     * 启动群聊
     */
    public static void start(Context context, String teamId, SessionCustomization customization, Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", teamId);
        intent.putExtra("customization", customization);
        intent.putExtra("backToClass", backToClass);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, TeamImActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance, which then receives the intent
        // through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * 启动群聊
     */
    public static void start(Context context, RecentContact contact, SessionCustomization customization, Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("recentContact", contact);
        intent.putExtra("customization", customization);
        intent.putExtra("backToClass", backToClass);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, TeamImActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void jump2Message(Context context, String sessionId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionId);
        intent.putExtra("customization", customization);
        intent.putExtra("record", true);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        // Unlike the launchers above, only NEW_TASK is added and no backToClass is passed;
        // "record" is set to true.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, TeamImActivity.class);
        context.startActivity(intent);
    }
}
