package event;

/**
 * Posted (sticky) when the account's IM status changed, with the new status.
 */
public class ImStatusChangedEvent {
    private final String imStatus;

    public ImStatusChangedEvent(String imStatus) {
        this.imStatus = imStatus;
    }

    public String getImStatus() {
        return imStatus;
    }
}
