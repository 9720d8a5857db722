/*
 * Holds the fixed details of one call session, all given to the constructor, plus one boolean flag
 * that callers can change afterwards. Every value except the flag is read-only once the object is
 * built.
 */
package call.model;

import android.content.Context;

public class CallSessionModel {
    private Context context;
    private int callId;
    private long startTimestamp;
    private String callName;
    private String linkedId;
    private String trunkName;

    private int ringTimeout;
    private String memberList;
    /**
     * The only mutable state here; it starts false because the constructor leaves it unset, and it
     * changes only through setFlag.
     */
    private boolean flag;

    /**
     * Arguments are stored exactly as passed, with no null or range checks.
     */
    public CallSessionModel(Context context, int callId, long startTimestamp, String callName, String linkedId, String trunkName, int ringTimeout, String memberList) {
        this.context = context;
        this.callId = callId;
        this.startTimestamp = startTimestamp;
        this.callName = callName;
        this.linkedId = linkedId;
        this.trunkName = trunkName;
        this.ringTimeout = ringTimeout;
        this.memberList = memberList;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public Context getContext() {
        return context;
    }

    public String getTrunkName() {
        return trunkName;
    }

    public String getCallName() {
        return callName;
    }

    public int getRingTimeout() {
        return ringTimeout;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getCallId() {
        return callId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
