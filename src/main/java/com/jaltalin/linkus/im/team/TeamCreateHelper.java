/*
 * Builds a team name from the selected members' nicknames, then asks the IM SDK to create the team
 * with those members while a progress dialog shows. On success it opens the new team's chat and,
 * when the context is an Activity, finishes it with RESULT_OK. On failure or exception it
 * dismisses the dialog and shows a failure toast.
 */
package com.jaltalin.linkus.im.team;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** Creates a team with the selected members and opens its chat. */
public class TeamCreateHelper {

    /**
     * Creates a team of the logged-in account and the members, named after the first ten members ("A、B、C", at most
     * 64 characters, not user-edited), then opens its chat and closes the selector.
     */
    public static void createAdvancedTeam(final Context context, List<String> memberAccounts) {
        StringBuilder builder = new StringBuilder();
        // Only the first ten accounts supply names, however many are selected; all of them still
        // join the team.
        for (int i = 0; i < memberAccounts.size() && i < 10; i++) {
            if (builder.length() > 0) {
                // Joined with "、": three members give "A、B、C".
                builder.append("、");
            }
            builder.append(ImCache.getNickNameByImId(memberAccounts.get(i)));
        }
        String name = builder.toString();
        if (name.length() > 64) {
            // A name over 64 characters is cut to its first 63, so a 70-character name becomes 63
            // characters.
            name = name.substring(0, 63);
        }
        // Empty only when no nickname text was gathered, for example with an empty member list;
        // the group-chat string stands in.
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.im_group_chat);
        }
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.Extension, "{\"isEditedName\":0}");
        DialogMaker.showProgressDialog(context, context.getString(R.string.im_team_creating), true);
        NIMSDK.getTeamService().createTeam(fields, memberAccounts).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                DialogMaker.dismissProgressDialog();
                // The chat opens before the selector closes, and a context that is not an Activity
                // is left open.
                TeamImActivity.start(context, team.getId(), SessionHelper.getTeamCustomization(), null, null);
                if (context instanceof Activity) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.showBottomMessage(R.string.im_team_create_failed);
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.showBottomMessage(R.string.im_team_create_failed);
            }
        });
    }
}
