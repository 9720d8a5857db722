package event;

/**
 * Posted (sticky) when the connection state changed: 0 app start, 1 network changed,
 * 2 reconnected, 3 registered, 4 poor network on a call (with its call id).
 */
public class ConnectionChangeEvent {
    private final int type;
    private final int callId;

    public ConnectionChangeEvent(int type) {
        this(type, -1);
    }

    public ConnectionChangeEvent(int type, int callId) {
        this.type = type;
        this.callId = callId;
    }

    public int getType() {
        return type;
    }

    public int getCallId() {
        return callId;
    }
}
