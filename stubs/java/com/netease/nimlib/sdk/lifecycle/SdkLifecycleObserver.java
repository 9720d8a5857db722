package com.netease.nimlib.sdk.lifecycle;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.sdk.Observer;

public class SdkLifecycleObserver {
    /** Tells the observer (on the main thread) whether the SDK init finished; it finishes in initDelay. */
    public void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register) {
        ImStore.get().observeInit(observer, register);
    }
}
