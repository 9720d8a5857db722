package com.netease.nimlib.sdk;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
