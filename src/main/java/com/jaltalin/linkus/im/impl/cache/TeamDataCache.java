/*
 * Answers team and member queries by calling the IM SDK's team service directly. Local lookups
 * block, and fetches take a SimpleCallback that adapt converts for the SDK. The class keeps no
 * team data of its own. A TeamChangedObservable, wired in by init, receives the SDK's team and
 * member change events and forwards each one to a snapshot of its registered observers.
 */
package com.jaltalin.linkus.im.impl.cache;

import com.jaltalin.linkus.im.api.SimpleCallback;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/** The teams of the logged-in account and their members, answered by the IM SDK; it tells NimUIKit's team observers of changes. */
public class TeamDataCache {
    /**
     * One shared instance, created eagerly when the class loads.
     */
    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** The teams the account is in. */
    public List<Team> getAllTeams() {
        List<Team> teams = NIMSDK.getTeamService().queryTeamListBlock();
        // A null list from the SDK becomes an empty list, so callers can iterate without a null
        // check.
        return teams == null ? new ArrayList<>() : teams;
    }

    public Team getTeamById(String teamId) {
        return NIMSDK.getTeamService().queryTeamBlock(teamId);
    }

    public TeamMember getTeamMember(String teamId, String account) {
        return NIMSDK.getTeamService().queryTeamMemberBlock(teamId, account);
    }

    /** The current members of the team; null for an unknown team. */
    public List<TeamMember> getTeamMembers(String teamId) {
        return NIMSDK.getTeamService().queryMemberListBlock(teamId);
    }

    public void fetchTeamById(String teamId, SimpleCallback<Team> callback) {
        // Unlike the blocking queries above, the answer arrives later on the callback, after adapt
        // converts it.
        NIMSDK.getTeamService().searchTeam(teamId).setCallback(adapt(callback));
    }

    public void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
        NIMSDK.getTeamService().queryMemberList(teamId).setCallback(adapt(callback));
    }

    /**
     * Maps the SDK's three outcomes onto SimpleCallback.onResult(success, value, code). Success
     * reports code 200. A failure passes the SDK code through with a null value. An exception
     * reports code 1000 and drops the exception itself.
     */
    private static <T> RequestCallback<T> adapt(SimpleCallback<T> callback) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T param) {
                callback.onResult(true, param, 200);
            }

            @Override
            public void onFailed(int code) {
                callback.onResult(false, null, code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onResult(false, null, 1000);
            }
        };
    }

    /** Listens to the SDK's team changes (once, at init) and passes them to the registered observers. */
    void registerObservers(boolean register, TeamChangedObservable observable) {
        // The same four listeners are passed with the register flag, so a call with false detaches
        // exactly what a call with true attached.
        NIMSDK.getTeamServiceObserve().observeTeamUpdate(observable.teamUpdate, register);
        NIMSDK.getTeamServiceObserve().observeTeamRemove(observable.teamRemove, register);
        NIMSDK.getTeamServiceObserve().observeMemberUpdate(observable.memberUpdate, register);
        NIMSDK.getTeamServiceObserve().observeMemberRemove(observable.memberRemove, register);
    }

    public void init(TeamChangedObservable observable) {
        // Only registers; detaching needs registerObservers(false, observable) with the same
        // instance.
        registerObservers(true, observable);
    }

    /** Hands SDK team events to the TeamDataChangedObserver / TeamMemberDataChangedObserver list. */
    public static class TeamChangedObservable {
        private final List<com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver> teamObservers = new ArrayList<>();
        private final List<com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();

        /**
         * Each dispatcher loops over a copy of the list, so an observer that registers or
         * unregisters during its callback does not disturb the loop in progress.
         */
        final Observer<List<Team>> teamUpdate = teams -> {
            for (com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                o.onUpdateTeams(teams);
            }
        };
        final Observer<Team> teamRemove = team -> {
            for (com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                o.onRemoveTeam(team);
            }
        };
        final Observer<List<TeamMember>> memberUpdate = members -> {
            for (com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onUpdateTeamMember(members);
            }
        };
        final Observer<List<TeamMember>> memberRemove = members -> {
            for (com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onRemoveTeamMember(members);
            }
        };

        /**
         * Adding is idempotent: an observer already in the list is not added again, so it is
         * notified once per event. Removing an absent one does nothing.
         */
        public synchronized void registerTeamDataChangedObserver(com.jaltalin.linkus.im.api.model.team.TeamDataChangedObserver o, boolean register) {
            if (register) {
                if (!teamObservers.contains(o)) {
                    teamObservers.add(o);
                }
            } else {
                teamObservers.remove(o);
            }
        }

        public synchronized void registerTeamMemberDataChangedObserver(com.jaltalin.linkus.im.api.model.team.TeamMemberDataChangedObserver o, boolean register) {
            if (register) {
                if (!memberObservers.contains(o)) {
                    memberObservers.add(o);
                }
            } else {
                memberObservers.remove(o);
            }
        }
    }
}
