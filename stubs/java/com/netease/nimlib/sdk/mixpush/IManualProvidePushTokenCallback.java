package com.netease.nimlib.sdk.mixpush;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.util.Pair;

import com.netease.nimlib.sdk.mixpush.model.MixPushTypeEnum;

/** The app hands over the push token it got from its own push service. */
public interface IManualProvidePushTokenCallback {
    Pair<MixPushTypeEnum, String> onToken(MixPushTypeEnum pushType);
}
