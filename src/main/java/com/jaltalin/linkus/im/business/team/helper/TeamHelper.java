package com.jaltalin.linkus.im.business.team.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/** Team names and the options of the team member selector. */
public class TeamHelper {

    /** The team name; the team id when the team is unknown or unnamed. */
    public static String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        return team == null || TextUtils.isEmpty(team.getName()) ? teamId : team.getName();
    }

    /** Whether the team name was set by a user (team extension "isEditedName": 1), not built from member names. */
    public static boolean isEditedName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null || TextUtils.isEmpty(team.getExtension())) {
            return false;
        }
        try {
            JSONObject json = JSON.parseObject(team.getExtension());
            return json != null && json.getIntValue("isEditedName") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Selector options for picking team members: the current members are preselected and the team holds at most teamCapacity. */
    public static ImContactsActivity.Option getCreateContactSelectOption_(ArrayList<String> memberAccounts, int teamCapacity) {
        ImContactsActivity.Option option = new ImContactsActivity.Option();
        Context context = NimUIKit.getContext();
        if (context != null) {
            option.title = context.getString(R.string.im_select_members);
        }
        option.type = ImContactsActivity.ContactSelectType.BUDDY;
        option.multi = true;
        int already = memberAccounts == null ? 0 : memberAccounts.size();
        option.maxSelectNum = teamCapacity - already;
        if (context != null) {
            option.maxSelectedTip = context.getString(R.string.im_team_member_limit, teamCapacity);
        }
        if (memberAccounts != null) {
            option.alreadySelectedAccounts = new ArrayList<>(memberAccounts);
        }
        return option;
    }

    /** Tells the user that these accounts were not added because the team is full. */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        if (failedAccounts == null || failedAccounts.isEmpty()) {
            return;
        }
        Toast.makeText(context, context.getString(R.string.im_team_member_overrun, failedAccounts.size()), Toast.LENGTH_SHORT).show();
    }
}
