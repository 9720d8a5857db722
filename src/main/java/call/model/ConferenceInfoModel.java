/*
 * Bundles the details of a conference call as one immutable record. Every field is set once by the
 * constructor and read through getters, and there are no setters. toString renders every field,
 * including the context object, for logging.
 */
package call.model;

import android.content.Context;

public class ConferenceInfoModel {
    private Context context;
    private int callId;
    private String  callNumber;
    private String  callName;
    private String  linkedId;
    private String trunkName;
    private int  autoAnswer;
    private long startTimestamp;
    /**
     * Stored by the constructor but read back only through toString, since no getter exposes it.
     */
    private int  ringTimeout;
    private int  callType;
    private String confId;
    private String confInfo;
    private String memberStr;

    /**
     * Takes thirteen arguments whose types repeat, such as several Strings in a row, so swapping
     * two of them still compiles. Values are stored as passed, without checks.
     */
    public ConferenceInfoModel(Context context, int callId, String callNumber, String callName, String linkedId, String trunkName, int autoAnswer, long startTimestamp, int ringTimeout, int callType, String confId, String confInfo, String memberStr) {
        this.context = context;
        this.callId = callId;
        this.callNumber = callNumber;
        this.callName = callName;
        this.linkedId = linkedId;
        this.trunkName = trunkName;
        this.autoAnswer = autoAnswer;
        this.startTimestamp = startTimestamp;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.confId = confId;
        this.confInfo = confInfo;
        this.memberStr = memberStr;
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

    public int getAutoAnswer() {
        return autoAnswer;
    }

    public int  getCallType() {
        return callType;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfInfo() {
        return confInfo;
    }

    public String getMemberStr() {
        return memberStr;
    }


    public String getTrunkName() {
        return trunkName;
    }

    @Override
    public String toString() {
        // Builds a one-line dump in which string fields are wrapped in single quotes and numbers
        // are bare, so a null string prints as 'null' inside the quotes. The last three keys are
        // written in lower case as confid, confinfo and memberstr, which differ from the field
        // names.
        return "ConferenceInfoModel{" +
                "context=" + context +
                ", callId=" + callId +
                ", callNumber='" + callNumber + '\'' +
                ", callName='" + callName + '\'' +
                ", linkedId='" + linkedId + '\'' +
                ", trunkName='" + trunkName + '\'' +
                ", autoAnswer=" + autoAnswer +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", confid='" + confId + '\'' +
                ", confinfo='" + confInfo + '\'' +
                ", memberstr='" + memberStr + '\'' +
                '}';
    }
}
