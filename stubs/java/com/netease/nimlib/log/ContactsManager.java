package com.netease.nimlib.log;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.util.Log;

/** The SDK log. */
public class ContactsManager {
    public static void log(String format, Object... args) {
        Log.i("NIM", args == null || args.length == 0 ? format : String.format(format, args));
    }
}
