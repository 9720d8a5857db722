package com.netease.nimlib.lucene.common;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;

/** Whether the search service can run: the SDK has been initialised. */
public class CallInComingTask {
    public static boolean isAvailable() {
        return ImStore.get().isInited();
    }
}
