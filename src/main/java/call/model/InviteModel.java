package call.model;

import android.content.Context;

/**
 * An incoming SIP invite as the SDK reports it, with the caller's display data already looked
 * up, handed to InviteCallHandler. Values are fixed at construction.
 */
public class InviteModel {
    private final Context context;
    private final int callId;
    private final String callNumber;
    private final String callName;
    private final String linkedId;
    /** The trunk the call came in on; it becomes the call's trunk in InCallModel. */
    private final String confAdmin;
    /** 1 when the PBX asks for the call to be answered at once (broadcast / intercom). */
    private final int inBroadcast;
    private final long startTimestamp;
    private final int callType;
    /** The caller's second display line (company or number label). */
    private final String company;
    /** The contact the caller was matched to, if any. */
    private final Object object;
    private final String sipCallId;
    private final boolean videoCall;
    /** The door-phone preview code sent with the invite; empty for an ordinary call. */
    private final String previewStatus;

    public InviteModel(Context context, int callId, String callNumber, String callName, String linkedId,
                       String confAdmin, int inBroadcast, long startTimestamp, int callType, String company,
                       Object object, String sipCallId, boolean videoCall, String previewStatus) {
        this.context = context;
        this.callId = callId;
        this.callNumber = callNumber;
        this.callName = callName;
        this.linkedId = linkedId;
        this.confAdmin = confAdmin;
        this.inBroadcast = inBroadcast;
        this.startTimestamp = startTimestamp;
        this.callType = callType;
        this.company = company;
        this.object = object;
        this.sipCallId = sipCallId;
        this.videoCall = videoCall;
        this.previewStatus = previewStatus;
    }

    public Context getContext() {
        return context;
    }

    public int getCallId() {
        return callId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCallName() {
        return callName;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getConfAdmin() {
        return confAdmin;
    }

    public int getInBroadcast() {
        return inBroadcast;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getCallType() {
        return callType;
    }

    public String getCompany() {
        return company;
    }

    public Object getObject() {
        return object;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }
}
