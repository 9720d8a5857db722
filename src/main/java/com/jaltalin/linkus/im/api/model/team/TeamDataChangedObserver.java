package com.jaltalin.linkus.im.api.model.team;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/** Told when teams change or the user leaves one. */
public interface TeamDataChangedObserver {
    void onUpdateTeams(List<Team> teams);

    void onRemoveTeam(Team team);
}
