package event;

/**
 * Posted (sticky) with a call's network quality level, 1 (bad) to 5 (good).
 */
public class NetWorkLevelEvent {
    private final int callId;
    private final int level;

    public NetWorkLevelEvent(int callId, int level) {
        this.callId = callId;
        this.level = level;
    }

    public int getCallId() {
        return callId;
    }

    public int getLevel() {
        return level;
    }
}
