package event;

/**
 * Posted (sticky) when a call's video changed: 1 video on, 0 video off, -1 the other side asks
 * to switch to video.
 */
public class SwitchVideoEvent {
    private final int callId;
    private final int status;

    public SwitchVideoEvent(int callId, int status) {
        this.callId = callId;
        this.status = status;
    }

    public int getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return status;
    }
}
