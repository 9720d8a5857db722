package com.netease.nimlib.search.convert;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.util.ArrayList;
import java.util.List;

public class SearchResultConverter {
    /** Index records to search results carrying the query; null stays null. */
    public static List<MsgIndexRecord> convert(List<NIMIndexRecord> records, String query) {
        if (records == null) {
            return null;
        }
        List<MsgIndexRecord> list = new ArrayList<>(records.size());
        for (NIMIndexRecord r : records) {
            list.add(new MsgIndexRecord(r, query));
        }
        return list;
    }
}
