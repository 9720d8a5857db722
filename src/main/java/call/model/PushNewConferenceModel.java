/*
 * Describes a newly pushed conference notice: linked ID, admin, ring timeout, call type and notify
 * type, all fixed at construction with no setters.
 */
package call.model;

import android.content.Context;

public class PushNewConferenceModel {
    private Context context;
    private String linkedId;
    private String admin;
    /**
     * No constructor or setter assigns this, so getStartTimestamp always returns 0 and toString
     * prints 0.
     */
    private long startTimestamp=0;
    /**
     * Kept only for toString, as no getter returns it.
     */
    private int ringTimeout;
    private int callType;
    private int notifyType;

    public PushNewConferenceModel(Context context, String linkedId, String admin, int ringTimeout, int callType, int notifyType) {
        this.context = context;
        this.linkedId = linkedId;
        this.admin = admin;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.notifyType = notifyType;
    }

    public String getAdmin() {
        return admin;
    }

    public int getCallType() {
        return callType;
    }

    public Context getContext() {
        return context;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    @Override
    public String toString() {
        // Lists all seven fields, with the string fields in single quotes; a null linkedId or
        // admin prints as 'null'.
        return "PushNewConferenceModel{" +
                "context=" + context +
                ", linkedId='" + linkedId + '\'' +
                ", admin='" + admin + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", notifyType=" + notifyType +
                '}';
    }

}
