package com.netease.nimlib.util;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** Collection helpers of the SDK. */
public class AppLog {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static int sizeOf(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    /** Maps each element; with skipNull, null results are left out. Null in, null out. */
    public static <T, R> List<R> map(List<T> list, boolean skipNull, Function<T, R> f) {
        if (list == null) {
            return null;
        }
        List<R> out = new ArrayList<>(list.size());
        for (T t : list) {
            R r = f.apply(t);
            if (r != null || !skipNull) {
                out.add(r);
            }
        }
        return out;
    }
}
