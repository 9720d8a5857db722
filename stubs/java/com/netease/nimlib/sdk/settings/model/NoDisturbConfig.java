package com.netease.nimlib.sdk.settings.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.io.Serializable;

public class NoDisturbConfig implements Serializable {
    private boolean open;
    private String startTime = "22:00";
    private String stopTime = "07:00";

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }
}
