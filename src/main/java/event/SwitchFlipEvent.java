package event;

/**
 * Posted for each switch/flip notice (moving a call to or from another device). The result is the
 * notice's status ("begin", "end", "fail"); the message resource is the tip to show, -1 for none;
 * callEnded is true when the call left this device.
 */
public class SwitchFlipEvent {
    private final int messageResId;
    private final String result;
    private final boolean callEnded;

    public SwitchFlipEvent(int messageResId, String result, boolean callEnded) {
        this.messageResId = messageResId;
        this.result = result;
        this.callEnded = callEnded;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public int getTipResId() {
        return messageResId;
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return result;
    }

    public boolean isCallEnded() {
        return callEnded;
    }
}
