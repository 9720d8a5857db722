package com.netease.nimlib.sdk;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserve;

public class NIMSDK {
    public static MsgService getMsgService() {
        return NIMClient.getService(MsgService.class);
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    public static TeamService getTeamService() {
        return NIMClient.getService(TeamService.class);
    }

    public static TeamServiceObserve getTeamServiceObserve() {
        return NIMClient.getService(TeamServiceObserve.class);
    }

    public static FriendService getFriendService() {
        return NIMClient.getService(FriendService.class);
    }
}
