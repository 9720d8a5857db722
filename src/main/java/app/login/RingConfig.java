package app.login;

/**
 * The extension's ring settings on the PBX. sync() runs with the other server syncs and reads the
 * ring timeout again, so incoming and missed call handling use the PBX's current value.
 */
public class RingConfig {
    private static final RingConfig INSTANCE = new RingConfig();

    private RingConfig() {
    }

    public static RingConfig getInstance() {
        return INSTANCE;
    }

    public void sync() {
        SettingManager.getInstance().fetchRingTimeout();
    }
}
