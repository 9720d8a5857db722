package event;

/**
 * Posted when the IM login finished, with whether it succeeded.
 */
public class ImLoginResultEvent {
    private final boolean success;

    public ImLoginResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
