package app.login;

import log.Logger;

/**
 * App-wide log of notable moments, written through the one logging facade. MobileContactCache
 * reports here each time it has queried the device's phone contacts.
 */
public final class AppLog {
    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public void onMobileContactsRefreshed() {
        Logger.info("MobileContactCache refreshed");
    }
}
