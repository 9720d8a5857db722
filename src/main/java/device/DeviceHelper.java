package device;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the handset that change how calls are brought to the user.
 */
public class DeviceHelper {
    /** Makers whose systems hold back activity starts and notifications of background apps. */
    private static final String[] RESTRICTED_MAKERS = {"xiaomi", "redmi", "vivo", "oppo", "realme", "oneplus", "huawei", "honor"};

    /**
     * True on handsets whose system restricts what a background app may show, so the incoming-call
     * notification is the way the call reaches the user.
     */
    public static boolean isNotificationRestricted() {
        String maker = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = (Build.BRAND == null ? "" : Build.BRAND).toLowerCase(Locale.ROOT);
        for (String restricted : RESTRICTED_MAKERS) {
            if (maker.contains(restricted) || brand.contains(restricted)) {
                return true;
            }
        }
        return false;
    }
}
