package event;

/**
 * Posted (sticky) at start when the app was updated, with the version code it was updated from.
 */
public class AppVersionChangedEvent {
    private final int lastVersionCode;

    public AppVersionChangedEvent(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }
}
