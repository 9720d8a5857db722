package app.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Locale;

import app.push.huawei.HuaweiPushProvider;
import log.Logger;

/**
 * Picks the push service the phone can use for incoming calls and messages, and the registry
 * that brings its token in. Modes: "firebase", "huawei", "honor", "xiaomi", "vivo", or "" when
 * none applies (the app then keeps its own connection alive).
 */
public class PushModeHandler {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String HMS_PACKAGE = "com.huawei.hwid";
    /** The Xiaomi push app id and key the app is configured with (as NimSDKOptionConfig gives them). */
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * Google push works where Google Play services are installed, outside the China edition.
     */
    public static boolean isSupportGooglePush(Context context, boolean isServiceAble, boolean isChinaEdition) {
        boolean supported = !isChinaEdition && isInstalled(context, GMS_PACKAGE);
        Logger.info("isSupportGooglePush serviceAble=%b chinaEdition=%b -> %b", isServiceAble, isChinaEdition, supported);
        return supported;
    }

    /**
     * Firebase when the PBX offers it and the phone supports it; otherwise the maker's own push
     * service (Honor's only with a PBX that supports it, API 15); otherwise none.
     */
    public static String getPushMode(Context context, boolean isServiceAble, boolean isSupportGooglePush, boolean supportsPApi15) {
        if (isServiceAble && isSupportGooglePush) {
            return "firebase";
        }
        String maker = maker();
        if (maker.contains("huawei") && isInstalled(context, HMS_PACKAGE)) {
            return "huawei";
        }
        if (maker.contains("honor")) {
            if (supportsPApi15) {
                return "honor";
            }
            return isInstalled(context, HMS_PACKAGE) ? "huawei" : "";
        }
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return "xiaomi";
        }
        if (maker.contains("vivo")) {
            return "vivo";
        }
        return "";
    }

    /**
     * The registry of a mode. HMS hands its token on request (release fetches it); the other
     * services hand it to their receivers, which dispatch it under the mode's name.
     */
    public static MessageChannelRegistry getRegistry(Context context, String pushMode) {
        if ("huawei".equals(pushMode)) {
            return new HuaweiPushProvider();
        }
        return new ReceiverChannelRegistry(pushMode);
    }

    /**
     * The maker's push services of Xiaomi and vivo post their notifications into a channel the
     * app must have created, from Android 8 on.
     */
    public static boolean isChannelRequired() {
        String mode = PreferenceUtils.getValue("sp_push_mode", "");
        return "xiaomi".equals(mode) || "vivo".equals(mode);
    }

    /**
     * Firebase, HMS and Honor push fall back to a default channel, but use the app's channel when
     * it exists.
     */
    public static boolean isChannelPreferred() {
        String mode = PreferenceUtils.getValue("sp_push_mode", "");
        return "firebase".equals(mode) || "huawei".equals(mode) || "honor".equals(mode);
    }

    private static String maker() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        return (manufacturer + " " + brand).toLowerCase(Locale.ROOT);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A push service whose token reaches the app through its own receiver (FirebaseReceiver,
     * XiaoMiReceiver, VivoReceiver, HonorPushService), which dispatches it under the mode's name
     * to the handler registered here.
     */
    private static class ReceiverChannelRegistry extends MessageChannelRegistry {
        private final String pushMode;

        ReceiverChannelRegistry(String pushMode) {
            this.pushMode = pushMode;
        }

        @Override
        public void init(Context context) {
            Logger.info("push mode %s: token comes from its receiver", pushMode);
        }

        /**
         * Asks the service for this install's token once the handler listens (after login): the
         * token comes back through the mode's receiver, or here for Firebase and Honor.
         */
        @Override
        public void release(Context context) {
            Logger.info("push mode %s: asking for the token", pushMode);
            switch (pushMode) {
                case "firebase":
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            MessageChannelRegistry.dispatch("firebase", task.getResult());
                        }
                    });
                    break;
                case "xiaomi":
                    MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY);
                    break;
                case "vivo":
                    PushClient.getInstance(context).initialize();
                    PushClient.getInstance(context).turnOnPush(state -> Logger.info("vivo turnOnPush state=%d", state));
                    break;
                case "honor":
                    HonorPushClient.getInstance().init(context, false);
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            MessageChannelRegistry.dispatch("honor", token);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            Logger.info("honor getPushToken failed %d %s", code, message);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
