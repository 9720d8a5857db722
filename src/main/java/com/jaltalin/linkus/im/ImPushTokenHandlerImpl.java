/*
 * Supplies the NetEase NIM SDK with a push token read from preferences, turning the saved
 * push-mode text into the matching mix-push type.
 */
package com.jaltalin.linkus.im;

import android.util.Pair;

import com.netease.nimlib.sdk.mixpush.IManualProvidePushTokenCallback;
import com.netease.nimlib.sdk.mixpush.model.MixPushTypeEnum;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

public class ImPushTokenHandlerImpl implements IManualProvidePushTokenCallback {

    @Override
    public Pair<MixPushTypeEnum, String> onToken(MixPushTypeEnum pushType) {
        MixPushTypeEnum mixPushTypeEnum = null;
        // Both reads default to empty text, so a missing mode falls to the default branch.
        String pushToken = PreferenceUtils.getString("sp_push_token", "");
        String pushMode = PreferenceUtils.getString("sp_push_mode", "");

        switch (pushMode) {
            case "firebase":
                mixPushTypeEnum = MixPushTypeEnum.FCM;
                break;
            case "huawei":
                mixPushTypeEnum = MixPushTypeEnum.HUA_WEI;
                break;
            case "vivo":
                mixPushTypeEnum = MixPushTypeEnum.VIVO;
                break;
            case "xiaomi":
                mixPushTypeEnum = MixPushTypeEnum.XIAO_MI;
                break;
            case "honor":
                mixPushTypeEnum = MixPushTypeEnum.HONOR;
                break;
            // Any other mode, empty included, gives null instead of a pair.
            default:
                return null;
        }

        // The token is not checked: mode "vivo" with no saved token yields (VIVO, "").
        return new Pair<>(mixPushTypeEnum, pushToken);
    }
}
