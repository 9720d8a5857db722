package com.netease.nimlib.sdk.team.constant;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

public enum TeamMemberType {
    Normal, Owner, Manager
}
