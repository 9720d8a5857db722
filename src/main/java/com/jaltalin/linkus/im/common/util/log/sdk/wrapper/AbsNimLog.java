package com.jaltalin.linkus.im.common.util.log.sdk.wrapper;

import log.Logger;

/** The IM log, written to the app log. */
public class AbsNimLog {

    public static void i(String tag, String msg) {
        Logger.info(tag + ": " + msg);
    }
}
