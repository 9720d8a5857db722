package com.jaltalin.linkus.im.business.ait;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @mentions in the chat input: it watches the text and keeps which team members ("@name " of a member of the team)
 * and which robot are mentioned in it. Typing "@" in a team chat opens the member picker; the chosen member's name
 * follows the "@".
 */
public class AitManager implements TextWatcher {
    private final Context context;
    private final String tid;
    private final boolean robotEnable;
    private String text = "";
    /** Mentioned robot: account and the "@name" inserted for it. */
    private String robotAccount;
    private String robotAit;
    private AitTextChangeListener listener;

    public AitManager(Context context, String tid, boolean robotEnable) {
        this.context = context;
        this.tid = tid;
        this.robotEnable = robotEnable;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /** The accounts of the team members mentioned in the text ("@" + their name, followed by a space or the end). */
    public List<String> getAitTeamMember() {
        List<String> accounts = new ArrayList<>();
        if (tid == null) {
            return accounts;
        }
        List<TeamMember> members = NimUIKit.getTeamProvider().getTeamMembers(tid);
        if (members == null) {
            return accounts;
        }
        Map<String, String> nameToAccount = new LinkedHashMap<>();
        for (TeamMember m : members) {
            if (!m.getAccount().equals(NimUIKit.getAccount())) {
                nameToAccount.put(ImCache.getNickNameByImId(m.getAccount()), m.getAccount());
            }
        }
        for (Map.Entry<String, String> e : nameToAccount.entrySet()) {
            String tag = "@" + e.getKey();
            int i = text.indexOf(tag);
            while (i >= 0) {
                int end = i + tag.length();
                if (end == text.length() || Character.isWhitespace(text.charAt(end))) {
                    accounts.add(e.getValue());
                    break;
                }
                i = text.indexOf(tag, end);
            }
        }
        return accounts;
    }

    /** The mentioned robot, while its "@name" is still in the text. */
    public String getAitRobot() {
        if (robotAccount != null && robotAit != null && text.contains(robotAit)) {
            return robotAccount;
        }
        return null;
    }

    /** Inserts "@name " for the robot at start and remembers it. */
    public void insertAitRobot(String account, String name, int start) {
        if (!robotEnable) {
            return;
        }
        robotAccount = account;
        robotAit = "@" + name;
        String content = robotAit + " ";
        if (listener != null) {
            listener.onTextAdd(content, start, content.length());
        }
    }

    /** The text without the robot's "@name". */
    public String removeRobotAitString(String text, String robotAccount) {
        if (text == null || robotAit == null || !robotAccount.equals(this.robotAccount)) {
            return text;
        }
        return text.replace(robotAit, "").trim();
    }

    public void reset() {
        text = "";
        robotAccount = null;
        robotAit = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (tid != null && count == 1 && s.charAt(start) == '@') {
            showMemberPicker(start + 1);
        }
    }

    /** The team's other members, by name; the one picked is inserted as "name " at start. */
    private void showMemberPicker(int start) {
        List<TeamMember> members = NimUIKit.getTeamProvider().getTeamMembers(tid);
        if (members == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (TeamMember m : members) {
            if (!m.getAccount().equals(NimUIKit.getAccount())) {
                names.add(ImCache.getNickNameByImId(m.getAccount()));
            }
        }
        if (names.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.im_select_members)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    String content = names.get(which) + " ";
                    if (listener != null) {
                        listener.onTextAdd(content, start, content.length());
                    }
                })
                .show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        text = s == null ? "" : s.toString();
    }
}
