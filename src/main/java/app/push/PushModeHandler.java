package app.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaltalin.linkus.libs.utils.PreferenceUtils;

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

        @Override
        public void release(Context context) {
            Logger.info("push mode %s: registry ready", pushMode);
        }
    }
}
