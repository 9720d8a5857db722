package com.netease.nimlib.sdk.team.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** The sender left the team. */
public class LeaveTeamAttachment extends NotificationAttachment {
    public LeaveTeamAttachment() {
        super(NotificationType.LeaveTeam);
    }
}
