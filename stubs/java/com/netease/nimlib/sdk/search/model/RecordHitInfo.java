package com.netease.nimlib.sdk.search.model;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.io.Serializable;

/** Where the query matched in a record text: start and end (inclusive) character positions. */
public class RecordHitInfo implements Serializable {
    public int start;
    public int end;

    public RecordHitInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
