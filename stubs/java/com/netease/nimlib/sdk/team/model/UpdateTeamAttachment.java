package com.netease.nimlib.sdk.team.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.HashMap;
import java.util.Map;

/** Team fields changed, with their new values. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private final Map<TeamFieldEnum, Object> updatedFields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, ?> fields) {
        super(NotificationType.UpdateTeam);
        this.updatedFields = new HashMap<>(fields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return updatedFields;
    }
}
