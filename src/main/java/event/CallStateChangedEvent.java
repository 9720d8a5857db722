package event;

import com.jaltalin.linkus.model.InCallModel;

/**
 * Posted when a call's state changed: 0 null, 1 calling, 2 incoming, 3 ringing, 4 connecting,
 * 5 connected, 6 hung up. The status code is the SIP status that came with the change (0 when
 * there was none); codes from 400 up are failures.
 */
public class CallStateChangedEvent {
    private final int errorCode;
    private final int callState;
    private final int callId;
    private final boolean callOut;
    private final String number;
    private final String displayNumber;
    private String message;

    public CallStateChangedEvent(InCallModel call) {
        this(0, call.getCallState(), call.getCallId(), call.isCallOut(), call.getCallNumber());
    }

    public CallStateChangedEvent(int statusCode, int callState, int callId, boolean callOut, String number) {
        this(statusCode, callState, callId, callOut, number, null);
    }

    public CallStateChangedEvent(int statusCode, int callState, int callId, boolean callOut, String number,
                                 String displayNumber) {
        this.errorCode = statusCode;
        this.callState = callState;
        this.callId = callId;
        this.callOut = callOut;
        this.number = number;
        this.displayNumber = displayNumber;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSipReason() {
        return errorCode;
    }

    public boolean isFailed() {
        return errorCode >= 400;
    }

    public String getMessage() {
        return message;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public boolean isCallOut() {
        return callOut;
    }
}
