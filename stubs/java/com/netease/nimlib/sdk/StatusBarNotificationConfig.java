package com.netease.nimlib.sdk;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.app.Activity;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
    public boolean ring = true;
    public boolean vibrate = true;
}
