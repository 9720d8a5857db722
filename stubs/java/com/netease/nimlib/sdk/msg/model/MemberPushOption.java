package com.netease.nimlib.sdk.msg.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.io.Serializable;
import java.util.List;

/** Team members a message is pushed to even when they muted the team (only the list is kept: nothing here reads the flag or the text). */
public class MemberPushOption implements Serializable {
    private List<String> forcePushList;

    public void setForcePush(boolean forcePush) {
    }

    public void setForcePushContent(String forcePushContent) {
    }

    public void setForcePushList(List<String> forcePushList) {
        this.forcePushList = forcePushList;
    }

    public List<String> getForcePushList() {
        return forcePushList;
    }
}
