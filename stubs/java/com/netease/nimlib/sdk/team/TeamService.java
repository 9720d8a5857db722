package com.netease.nimlib.sdk.team;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.local.LocalFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Team operations on the local store. Failures: ImStore.FAILED (no such team, not owner / not member). */
public class TeamService {
    /** Creates a team owned by the logged-in account with it and the given members. */
    public InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> members) {
        return LocalFuture.done(ImStore.get().createTeam(fields, members));
    }

    public InvocationFuture<Team> queryTeam(String teamId) {
        return LocalFuture.of(ImStore.get().queryTeam(teamId), ImStore.FAILED);
    }

    public Team queryTeamBlock(String teamId) {
        return ImStore.get().queryTeam(teamId);
    }

    /** The teams the logged-in account is in. */
    public List<Team> queryTeamListBlock() {
        return ImStore.get().queryMyTeams();
    }

    /** Asks the "server" for the team (the local store here). */
    public InvocationFuture<Team> searchTeam(String teamId) {
        return LocalFuture.of(ImStore.get().queryTeam(teamId), ImStore.FAILED);
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return LocalFuture.of(ImStore.get().queryMembers(teamId), ImStore.FAILED);
    }

    public List<TeamMember> queryMemberListBlock(String teamId) {
        return ImStore.get().queryMembers(teamId);
    }

    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        return ImStore.get().queryMember(teamId, account);
    }

    /** Adds members; the result is the accounts that could not be added (the team is full). */
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        return ImStore.get().addMembers(teamId, accounts);
    }

    public InvocationFuture<Void> removeMember(String teamId, String account) {
        return ImStore.get().removeMembers(teamId, java.util.Collections.singletonList(account));
    }

    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        return ImStore.get().removeMembers(teamId, accounts);
    }

    /** Makes account the owner; with quit the old owner leaves. The result is the members whose role changed. */
    public InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit) {
        return ImStore.get().transferTeam(teamId, account, quit);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        return ImStore.get().quitTeam(teamId);
    }

    public InvocationFuture<Void> dismissTeam(String teamId) {
        return ImStore.get().dismissTeam(teamId);
    }

    public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        return ImStore.get().updateTeamFields(teamId, fields);
    }

    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        return ImStore.get().muteTeam(teamId, notifyType);
    }
}
