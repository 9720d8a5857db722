/*
 * Shows a team chat's info screen: its name, member count, a grid of up to eight members with the
 * owner first, a mute toggle, message search, history clearing, and actions to invite, rename or
 * leave. findView reads the team id, binds views, loads the team and sets listeners. onResume
 * reloads the member list and registers team, member and user-info observers until onPause.
 * memberList is the shared source of members, and every change to it goes through notifyAdapter,
 * which rebuilds sortMemberList and limitList for the grid. Leaving goes through quitTeam, which
 * may first rename the team through updateTeamName and then transfers ownership, dismisses the
 * team or quits.
 */
package com.jaltalin.linkus.im.business.team.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver;
import com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver;
import com.jaltalin.linkus.im.api.model.user.UserInfoObserver;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.session.helper.MessageListPanelHelper;
import com.jaltalin.linkus.im.business.team.ImGroupMemberItem;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.business.team.memberinfo.TeamMemberListActivity;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.im.common.util.sys.NetworkUtil;
import com.jaltalin.linkus.im.session.search.SearchMessageActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.ExtensionModelComparator;
import com.jaltalin.linkus.model.ExtensionModel;

import app.directory.ExtensionManager;
import log.Logger;
import app.login.LoginManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kale.adapter.CommonAdapter;

/**
 * 讨论组/高级群基本资料页面
 */
public class NormalTeamInfoActivity extends ToolBarActivity implements View.OnClickListener {

    // model
    private Team team;
    /**
     * Read from the "EXTRA_ID" intent extra; it keys every team-service call and filters the
     * observer events down to this team.
     */
    private String teamId;
    /**
     * Owner's model, set when refreshMembers meets the Owner member and reset to null by
     * loadTeamInfo; notifyAdapter always moves it to index 0 of sortMemberList.
     */
    private ExtensionModel admin;

    /**
     * True when the login extension equals the owner's model; its only effect here is enabling the
     * name TextView in updateTeamInfo.
     */
    private boolean isSelfAdmin = false;
    /**
     * Every member's model in the order the provider returned them; add/removeMember edit it and
     * notifyAdapter derives both display lists from it.
     */
    private final List<ExtensionModel> memberList = new ArrayList<>();
    /**
     * Backing list of the grid adapter, holding at most eight entries; the adapter was built on
     * this instance, so it is cleared and refilled, never reassigned.
     */
    private final List<ExtensionModel> limitList = new ArrayList<>();
    /**
     * memberList sorted with the owner at index 0; index 1 is the successor chosen when the owner
     * leaves. notifyAdapter replaces this instance each time.
     */
    private List<ExtensionModel> sortMemberList = new ArrayList<>();
    private CommonAdapter<ExtensionModel> commonAdapter;

    // view
    private TextView teamNameTextView;
    /**
     * Shows team.getMemberCount() from the team object, not the size of memberList.
     */
    private TextView tvImGroupCount;
    private GridView gvImGroupMember;
    /**
     * Checked means the team's notify type is Mute; unchecked means All.
     */
    private CheckBox msgCb;// 群消息提醒

    // observer
    private UserInfoObserver userInfoObserver;

    // data
    private final static String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";
    /**
     * Value of RESULT_EXTRA_REASON in the result set after a successful dismiss; QUIT below is set
     * after a successful quit.
     */
    private final static String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";
    private final static String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";

    /**
     * Registered only while resumed; keeps the name, count and toggle in step with server-side
     * team changes.
     */
    TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {
        @Override
        public void onRemoveTeam(Team team) {
            // Stores the removed team object without refreshing any view.
            if (team.getId().equals(NormalTeamInfoActivity.this.teamId)) {
                NormalTeamInfoActivity.this.team = team;
            }
        }

        @Override
        public void onUpdateTeams(List<Team> teams) {
            // Applies only the first entry matching this team.
            for (Team team : teams) {
                if (team.getId().equals(NormalTeamInfoActivity.this.teamId)) {
                    updateTeamInfo(team);
                    break;
                }
            }
        }
    };

    /**
     * Mirrors membership changes of this team into memberList while the screen is resumed.
     */
    TeamMemberDataChangedObserver teamMemberObserver = new TeamMemberDataChangedObserver() {
        @Override
        public void onRemoveTeamMember(List<TeamMember> member) {
            // Each removed member of this team is dropped one at a time, and every removal
            // refreshes the grid.
            for (TeamMember m : member) {
                if (m.getTid().equals(NormalTeamInfoActivity.this.teamId)) {
                    removeMember(m.getAccount());
                }
            }
        }

        @Override
        public void onUpdateTeamMember(List<TeamMember> member) {
            // Collects this team's accounts; addMember then adds only those not yet listed, so
            // updates to existing members leave memberList unchanged.
            List<String> list = new ArrayList<>();
            for (TeamMember m : member) {
                if (m.getTid().equals(NormalTeamInfoActivity.this.teamId)) {
                    list.add(m.getAccount());
                }
            }
            if (!list.isEmpty()) {
                addMember(list, null);
            }
        }
    };

    /**
     * Looks the member up by IM id; the grid is refreshed even when no entry matched.
     */
    private void removeMember(String account) {
        ExtensionModel extensionModel = getExtensionModelByImId(account);
        if (extensionModel != null) {
            memberList.remove(extensionModel);
        }
        notifyAdapter();
    }

    /**
     * Adds accounts missing from memberList and not in except. Example: members [a,b], accounts
     * [b,c,d], except [d]: only c is added, provided ImCache has a model for it.
     */
    private void addMember(List<String> accounts, List<String> except) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        List<String> mAccounts = getMemberAccounts();
        for (String account : accounts) {
            if (!mAccounts.contains(account) && (except == null || !except.contains(account))) {
                // Accounts with no cached model are skipped without notice.
                ExtensionModel extensionModel = ImCache.getExtensionModelByImId(account);
                if (extensionModel != null) {
                    memberList.add(extensionModel);
                }
            }
        }

        notifyAdapter();
    }

    /**
     * Passes the layout and the toolbar title to ToolBarActivity.
     */
    public NormalTeamInfoActivity() {
        super(R.layout.activity_team_info, R.string.im_chat_information);
    }

    /**
     * Order matters: teamId must be parsed before loadTeamInfo uses it, and findViews must bind
     * tvImGroupCount and msgCb before updateTeamInfo writes to them. initAdapter creates
     * commonAdapter, which notifyAdapter dereferences.
     */
    @Override
    public void findView() {
        parseIntentData();
        findViews();
        loadTeamInfo();
        initAdapter();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 pairs with the contact selector opened in onAddMember, 101 with the
        // name setting.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                addMembersToTeam(selected);
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The name was changed in TeamPropertySettingActivity while this screen was paused;
            // the members and their owner stay as they are.
            updateTeamInfo(NimUIKit.getTeamProvider().getTeamById(teamId));
        }
    }

    /**
     * Opens the contact selector with current members pre-selected and the selection capped so the
     * team stays at most 200. Example: with 30 members, up to 170 more can be picked. The result
     * comes back to onActivityResult under code 102.
     */
    public void onAddMember() {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        ImContactsActivity.Option option = new ImContactsActivity.Option();
        option.title = "邀请成员";
        List<String> memberAccounts = getMemberAccounts();
        option.alreadySelectedAccounts = new ArrayList<>(memberAccounts);
        option.maxSelectNum = 200 - memberAccounts.size();
        option.maxSelectedTip = "成员数量不能超过" + 200;
        NimUIKit.startContactSelector_(NormalTeamInfoActivity.this, option, 102);
    }

    /**
     * Adds the picked accounts through the team service behind a progress dialog. On success, the
     * local list gains every selected account except those in failList.
     */
    private void addMembersToTeam(final ArrayList<String> selected) {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        DialogMaker.showProgressDialog(this, getString(R.string.img_content_description), true);
        NIMSDK.getTeamService().addMembers(teamId, selected).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> failList) {
                DialogMaker.dismissProgressDialog();
                addMember(selected, failList);
                if (failList != null && !failList.isEmpty()) {
                    // A non-empty failList goes to TeamHelper.onMemberTeamNumOverrun instead of
                    // the success toast.
                    TeamHelper.onMemberTeamNumOverrun(failList, NormalTeamInfoActivity.this);
                } else {
                    showToast(R.string.im_tip_invite_success);
                }
                if (TeamHelper.isEditedName(teamId)) {
                    return;
                }
                // For a team whose name was never edited, regenerates the name from all members
                // including this account; with modify true, updateTeamName starts no quit or
                // dismiss afterwards.
                updateTeamName(true, false, false, false);
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                Logger.log("邀请成员失败 -- " + code);
                showToast(R.string.im_tip_invite_fail);
            }

            @Override
            public void onException(Throwable exception) {
                // An exception only closes the dialog; no toast and no local list change.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * Binds the shared row layouts by setting their inner title texts, and wires click listeners
     * for rename, leave and add-member.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        tvImGroupCount = (TextView) findViewById(R.id.tv_im_group_count);
        gvImGroupMember = (GridView) findViewById(R.id.gv_im_group_member);

        View v = findViewById(R.id.settings_item_name);
        v.setOnClickListener(this);
        TextView tv = (TextView) v.findViewById(R.id.item_title);
        tv.setText(R.string.im_group_name);

        findViewById(R.id.quit_team).setOnClickListener(this);
        findViewById(R.id.ll_im_add_member).setOnClickListener(this);

        tv = (TextView) findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_title);
        tv.setText(R.string.im_mute_notification);

        tv = (TextView) findViewById(R.id.delete_msg_layout).findViewById(R.id.msg_tv);
        tv.setText(R.string.im_history_clear);

        msgCb = (CheckBox) findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_toggle);
        msgCb.setOnCheckedChangeListener(onChangedListener);

        // In findView's order, team is still null here, so setToggleBtn in updateTeamInfo sets the
        // first checked state instead.
        if (team != null) {
            msgCb.setChecked(team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);
        }
    }

    /**
     * The grid shows limitList through a single item type, each cell rendered by an
     * ImGroupMemberItem.
     */
    private void initAdapter() {
        commonAdapter = new CommonAdapter<ExtensionModel>(limitList, 1) {
            @Override
            @NonNull
            public ImGroupMemberItem createItem(Object o) {
                return new ImGroupMemberItem();
            }
        };
        gvImGroupMember.setAdapter(commonAdapter);
    }

    /**
     * Uses the provider's cached team when present, otherwise fetches it; if the fetch fails or
     * returns no team, the screen shows a toast and closes.
     */
    private void loadTeamInfo() {
        admin = null;
        Team teamById = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (teamById != null) {
            updateTeamInfo(teamById);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, (success, team, code) -> {
                if (success && team != null) {
                    updateTeamInfo(team);
                } else {
                    onGetTeamInfoFailed();
                }
            });
        }
    }

    private void parseIntentData() {
        teamId = getIntent().getStringExtra("EXTRA_ID");
    }

    /**
     * memberList is emptied at once, before the asynchronous fetch, so it stays empty until the
     * callback runs. An empty but successful result is treated as a failure, which only shows a
     * toast.
     */
    private void requestMembers() {
        memberList.clear();
        if (team != null) {
            NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, members, code) -> {
                if (success && members != null && !members.isEmpty()) {
                    refreshMembers(members);
                } else {
                    showToast("获取成员列表失败");
                }
            });
        }
    }

    private void onGetTeamInfoFailed() {
        showToast(R.string.im_tip2_fetch_fail);
        finish();
    }

    /**
     * Shows the stored name only when TeamHelper.isEditedName is true, with an empty edited name
     * shown as ""; otherwise it shows the "unnamed" placeholder even if the server holds a
     * generated name.
     */
    private void updateTeamInfo(final Team team) {
        if (team == null) {
            return;
        }

        this.team = team;
        String show = getString(R.string.im_group_unname);
        String newName = TeamHelper.isEditedName(teamId) ? TextUtils.isEmpty(this.team.getName()) ? "" : this.team.getName() : show;
        // teamNameTextView is first assigned here, so the rename click in onClick relies on this
        // having run at least once.
        teamNameTextView = (TextView) findViewById(R.id.settings_item_name).findViewById(R.id.item_detail);
        final int memberCount = team.getMemberCount();
        tvImGroupCount.setText(memberCount + "");
        teamNameTextView.setText(newName);
        // isSelfAdmin is set by refreshMembers, so before members load this is false, and later it
        // changes only on the next updateTeamInfo.
        teamNameTextView.setEnabled(isSelfAdmin);
        setToggleBtn(team);
    }

    /**
     * Detaches the listener while setting the checked state so that syncing from the team does not
     * send a muteTeam request.
     */
    private void setToggleBtn(Team team) {
        if (msgCb != null) {
            msgCb.setOnCheckedChangeListener(null);
            msgCb.setChecked(team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);
            msgCb.setOnCheckedChangeListener(onChangedListener);
        }
    }

    /**
     * Registers or unregisters with the same observer instances, so the false call removes exactly
     * what the true call added.
     */
    private void registerObservers(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberObserver, register);
        registerUserInfoChangedObserver(register);
    }

    /**
     * The user-info observer is created once and reused, so unregistering passes the same
     * instance; any user-info change redraws the whole grid.
     */
    private void registerUserInfoChangedObserver(boolean register) {
        if (register) {
            if (userInfoObserver == null) {
                userInfoObserver = accounts -> notifyAdapter();
            }
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
        } else {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        requestMembers();
        // Observers are active only between onResume and onPause. Member changes made while paused
        // are picked up by the requestMembers reload on resume, a rename by onActivityResult.
        registerObservers(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        registerObservers(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quit_team) {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return;
            }

            // Confirms before leaving; network availability is checked only after the user presses
            // OK.
            DialogUtils.showDialog(this, R.string.public_tip, R.string.im_tip1_group_leave,
                    R.string.public_ok, R.string.call_cancel,
                    (dialog, which) -> {
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            showToast(R.string.nonetworktip_error);
                            return;
                        }

                        quitTeam();
                    }, null,true);

        } else if (id == R.id.settings_item_name) {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return;
            }

            // The placeholder text becomes "", so the setting screen opens with an empty field
            // instead of the placeholder.
            String defaultInfo = teamNameTextView.getText().toString();
            if (getString(R.string.im_group_unname).equals(defaultInfo)) {
                defaultInfo = "";
            }
            TeamPropertySettingActivity.start(NormalTeamInfoActivity.this, teamId, TeamFieldEnum.Name, defaultInfo, 101);
        } else if (id == R.id.ll_im_add_member) {
            onAddMember();
        }
    }


    /*
    退出群
     */
    private void quitTeam() {
        // Decision table. As creator with other members, ownership is transferred to
        // sortMemberList.get(1). As creator alone, the team is dismissed. Otherwise this account just
        // quits. When the name was never edited by hand, each path first regenerates the name
        // through updateTeamName.
        if (Objects.equals(NimUIKit.getAccount(), team.getCreator())) {
            // More than one entry means others remain; sortMemberList.get(1) is the first
            // non-owner in comparator order.
            if (memberList != null && memberList.size() > 1) {
                // 获取新转让的群主
                ExtensionModel holder = sortMemberList.get(1);
                String extension_ = holder.getImId();
                if (TeamHelper.isEditedName(teamId)) {
                    creatorQuitTeam(extension_);
                } else {
                    // With exactly one other member, the name becomes the generic group-chat
                    // string; otherwise it is built from everyone except this account, then
                    // creatorQuitTeam follows.
                    updateTeamName(false, memberList.size() == 2, true, false);
                }
            } else {
                if (TeamHelper.isEditedName(teamId)) {
                    dismissTeam();
                } else {
                    // Sole member: sets the generic name, then dismisses the team.
                    updateTeamName(false, true, false, true);
                }
            }
        } else {
            if (TeamHelper.isEditedName(teamId)) {
                memberQuitTeam();
            } else {
                // A plain member: the name is built from the members other than this account, then
                // memberQuitTeam follows.
                updateTeamName(false, false, false, false);
            }
        }
    }

    /**
     * 群主退出
     */
    private void creatorQuitTeam(String account) {
        // Reads the successor from the provider's cache; a missing or muted successor stops the
        // quit with a toast. With true, transferTeam also makes this account leave the team.
        TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        if (teamMember == null) {
            showToast("成员不存在");
        } else if (teamMember.isMute()) {
            showToast("该成员已被禁言，请先取消禁言");
        } else {
            NIMSDK.getTeamService().transferTeam(teamId, account, true).setCallback(new RequestCallback<List<TeamMember>>() {
                @Override
                public void onSuccess(List<TeamMember> teamMembers) {
                    // admin is updated to the new owner before the screen closes.
                    admin = ImCache.getExtensionModelByTeam(account);
                    showToast(R.string.im_tip_assigned_success);
                    finish();
                }

                @Override
                public void onFailed(int code) {
                    showToast(R.string.im_tip_group_leave_fail);
                    Logger.log("team transfer failed, code=" + code);
                }

                @Override
                public void onException(Throwable throwable) {
                    showToast(R.string.im_tip_group_leave_fail);
                    Logger.log("team transfer failed, exception");
                }
            });
        }
    }


    /**
     * 退出群
     */
    private void memberQuitTeam() {
        // The same guards as onClick are repeated because updateTeamName reaches this
        // asynchronously after its own network call.
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        DialogMaker.showProgressDialog(this, getString(R.string.img_content_description), true);
        NIMSDK.getTeamService().quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                // The result reason is set before finish, so the caller receives it; the team's
                // recent-contact entry is also deleted.
                setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_EXTRA_REASON, RESULT_EXTRA_REASON_QUIT));
                NIMSDK.getMsgService().deleteRecentContact2(teamId, SessionTypeEnum.Team);
                showToast(R.string.im_tip2_group_leave);
                finish();
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_tip_group_leave_fail);
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * Dismisses the whole team; reached directly by a sole owner or after updateTeamName when the
     * name was never edited.
     */
    private void dismissTeam() {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        DialogMaker.showProgressDialog(this, getString(R.string.img_content_description), true);
        NIMSDK.getTeamService().dismissTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_EXTRA_REASON, RESULT_EXTRA_REASON_DISMISS));
                showToast(R.string.im_tip_dissolved);
                finish();
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_tip_dissolve_fail);
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
            }
        });

    }

    /**
     * Builds a team name, writes it with an Extension of isEditedName 0, and then, unless modify
     * is true, runs the follow-up the flags choose. With modify false this account is left out.
     * Example: [me, A named "Ann", B with no name and extension "8002"] gives "Ann、8002".
     * defaultName uses the generic group-chat string instead.
     */
    private void updateTeamName(boolean modify, boolean defaultName, boolean creatorLeaveTeam, boolean disMissTeam) {
        StringBuilder builder = new StringBuilder();
        String account = ImCache.getAccount();
        ArrayList<ExtensionModel> extensionList = new ArrayList<>(memberList);
        if (defaultName) {
            builder.append(getString(R.string.im_group_chat));
        } else {
            if (!modify) {
                extensionList.remove(getExtensionModelByImId(account));
            }

            for (int i = 0; i < extensionList.size(); i++) {
                // The loop visits every entry, but only the first ten add text.
                if (i < 10) {
                    ExtensionModel extensionModel = extensionList.get(i);

                    if (extensionModel != null) {
                        if (!TextUtils.isEmpty(extensionModel.getName())) {
                            builder.append(extensionModel.getName()).append("、");
                        } else {
                            builder.append(extensionModel.getExtension()).append("、");
                        }
                    }
                }
            }
        }

        String nickName = builder.toString();
        // Strips the separator left after the last name.
        if (nickName.endsWith("、")) {
            nickName = nickName.substring(0, nickName.length() - 1);
        }

        // Names longer than 64 are cut to 63 characters, e.g. 70 becomes 63.
        if (nickName.length() > 64) {
            nickName = nickName.substring(0, 63);
        }

        HashMap<TeamFieldEnum, Serializable> map = new HashMap<>();
        map.put(TeamFieldEnum.Name, nickName);
        map.put(TeamFieldEnum.Extension, "{\"isEditedName\":" + 0 + "}");
        // The quit or dismiss runs only after the rename succeeds. A failure shows a leave or
        // dismiss error toast instead, and an exception is only logged, so nothing is left.
        NIMSDK.getTeamService().updateTeamFields(teamId, map).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (modify) {
                    return;
                }

                if (disMissTeam) {
                    dismissTeam();
                } else if (creatorLeaveTeam) {
                    // This must pick the same successor as quitTeam: the second entry of
                    // sortMemberList.
                    creatorQuitTeam(sortMemberList.get(1).getImId());
                } else {
                    memberQuitTeam();
                }
            }

            @Override
            public void onFailed(int code) {
                Logger.log("修改群名失败 errorCode = " + code);
                if (!modify) {
                    if (disMissTeam) {
                        showToast(R.string.im_tip_dissolve_fail);
                    } else if (creatorLeaveTeam) {
                        showToast(R.string.im_tip_group_leave_fail);
                    } else {
                        showToast(R.string.im_tip_group_leave_fail);
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.log("修改群名失败 异常信息为: " + exception);
            }
        });
    }


    /**
     * Sends the team's notify type when the user toggles the switch; when IM is stopped,
     * LoginManager.isPrivacyAccepted() is true or there is no network, it requests nothing and
     * calls setChecked with the opposite value.
     */
    private final CompoundButton.OnCheckedChangeListener onChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                msgCb.setChecked(!isChecked);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                msgCb.setChecked(!isChecked);
                return;
            }

            boolean isNetConnected = NetworkUtil.isNetAvailable(NormalTeamInfoActivity.this);
            if (!isNetConnected) {
                showToast(R.string.nonetworktip_error);
                msgCb.setChecked(!isChecked);
                return;
            }

            // Checked maps to Mute, unchecked to All.
            TeamMessageNotifyTypeEnum notifyType = isChecked ? TeamMessageNotifyTypeEnum.Mute :
                    TeamMessageNotifyTypeEnum.All;
            NIMSDK.getTeamService().muteTeam(team.getId(), notifyType).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailed(int code) {
                    // Code 408 gets the network toast; any other failure gets a generic one.
                    if (code == 408) {
                        showToast(R.string.nonetworktip_error);
                    } else {
                        showToast("on failed: onChangedListener");
                    }

                    msgCb.setChecked(!isChecked);
                }

                @Override
                public void onException(Throwable exception) {
                    showToast("on exception: onChangedListener");
                    // On exception the toggle is re-synced from the stored team object instead of
                    // simply flipped.
                    setToggleBtn(team);
                }
            });
        }
    };

    /**
     * Rebuilds both display lists from memberList. Example: 12 members are sorted, the owner is
     * moved to index 0, and the first 8 go to limitList; 8 or fewer are all shown.
     */
    private void notifyAdapter() {
        limitList.clear();
        sortMemberList.clear();
        if (!memberList.isEmpty()) {
            sortMemberList = new ArrayList<>(memberList);
            ExtensionModelComparator holderComparator = new ExtensionModelComparator();
            Collections.sort(sortMemberList, holderComparator);
            // Removing and reinserting admin keeps the owner first whatever the comparator
            // decides.
            sortMemberList.remove(admin);
            sortMemberList.add(0, admin);
            if (sortMemberList.size() < 9) {
                limitList.addAll(sortMemberList);
            } else {
                limitList.addAll(sortMemberList.subList(0, 8));
            }
        }
        // Runs even when memberList is empty, so the grid clears.
        commonAdapter.notifyDataSetChanged();

    }

    @NonNull
    private List<String> getMemberAccounts() {
        List<String> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(memberList)) {
            for (ExtensionModel extensionModel : memberList) {
                list.add(extensionModel.getImId());
            }
        }
        return list;
    }

    /**
     * Linear search by IM id; returns the first match or null.
     */
    private ExtensionModel getExtensionModelByImId(String imId) {
        for (ExtensionModel holder : memberList) {
            if (Objects.equals(holder.getImId(), imId)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * When the returned list size differs from team.getMemberCount(), logs and calls searchTeam,
     * whose result is only logged. memberList is still rebuilt from the returned members, and the
     * Owner entry also sets admin and isSelfAdmin.
     */
    private void refreshMembers(List<TeamMember> members) {
        if (members.size() != team.getMemberCount()) {
            Logger.log("群成员缺失 teamId = " + this.teamId);
            NIMSDK.getTeamService().searchTeam(teamId).setCallback(new RequestCallback<Team>() {
                @Override
                public void onSuccess(Team team) {
                    Logger.log("群成员缺失 情况下调用searchTeam memberCount =" + team.getMemberCount());
                }

                @Override
                public void onFailed(int code) {
                    Logger.log("异常退群 情况下调用searchTeam失败 code =" + code);
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.log("异常退群 情况下调用searchTeam失败 exception");
                }
            });
        }

        memberList.clear();
        for (TeamMember member : members) {
            if (member.getType() == TeamMemberType.Owner) {
                admin = ImCache.getExtensionModelByTeam(member.getAccount());
                isSelfAdmin = Objects.equals(ExtensionManager.getInstance().getLoginExtension(), admin);
                memberList.add(admin);
            } else {
                ExtensionModel extensionModel = ImCache.getExtensionModelByTeam(member.getAccount());
                memberList.add(extensionModel);
            }
        }

        notifyAdapter();
    }

    /**
     * Wires message search, history clearing and the full member list.
     */
    public void setListener() {
        findViewById(R.id.query_msg_layout).setOnClickListener(v -> {
            SearchMessageActivity.start(activity, teamId, SessionTypeEnum.Team);
        });

        findViewById(R.id.delete_msg_layout).setOnClickListener(v -> {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                return;
            }

            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return;
            }

            DialogUtils.showDialog(activity, 0, R.string.im_tip_history_clear,
                    R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
                        // Clears the stored history and then tells MessageListPanelHelper, so an
                        // open message panel for this team empties too.
                        NIMSDK.getMsgService().clearChattingHistory(team.getId(), SessionTypeEnum.Team);
                        MessageListPanelHelper.getInstance().notifyClearMessages(teamId);
                    }, null, true);
        });

        findViewById(R.id.fl_im_group_member_info).setOnClickListener(v -> {
            // Passes both lists and the owner to the full member-list screen.
            TeamMemberListActivity.starter(activity, sortMemberList, memberList, teamId, admin);
        });
    }

    /**
     * Context must be an Activity because of the cast; opens the screen for result with request
     * code 4. parseIntentData reads only "EXTRA_ID", not "recentContact".
     */
    public static void start(Context context, RecentContact contact) {
        Intent intent = new Intent();
        intent.putExtra("recentContact", contact);
        intent.putExtra("EXTRA_ID", contact.getContactId());
        intent.setClass(context, NormalTeamInfoActivity.class);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    /**
     * Same as the RecentContact variant, but with just the team id.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ID", id);
        intent.setClass(context, NormalTeamInfoActivity.class);
        ((Activity) context).startActivityForResult(intent, 4);
    }
}
