package com.netease.nimlib.lucene.index;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;

import java.io.File;

public class LuceneStorage {
    /** The folder of the message index, under the SDK storage root. */
    public static String getIndexPath() {
        String root = ImStore.get().getAppDir();
        File dir = new File(root == null ? System.getProperty("java.io.tmpdir") : root, "lucene");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
