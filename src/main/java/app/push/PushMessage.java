/*
 * Serializable value object carrying one push's fields. Handlers only read it, apart from
 * notifyType, which is set afterwards through setNotifyType. One constructor builds chat pushes
 * and leaves the call fields unset. The other builds call and status pushes, leaving cnvId at -1
 * and the file and transfer fields null.
 */
package app.push;

import java.io.Serializable;

public class PushMessage implements Serializable {

    /**
     * Fixed explicitly so the serialized form does not rely on a computed id; data written with a
     * different value fails to deserialize.
     */
    private static final long serialVersionUID = -4832596595892453226L;
    /**
     * The value "Missed Call" routes a SIP push to missed-call handling.
     */
    private String text;    // 推送内容
    /**
     * Matched against fixed titles such as "Conference", "New Voicemail", "Heartbeat" and the
     * logout reasons.
     */
    private String title;   // 推送标题
    /**
     * PushDispatcher reads the part before the first dot as a seconds count for the ring cutoff.
     */
    private String linkedId; // 来电唯一id
    private String callId;  // 来电owner
    /**
     * Read by PushDispatcher as the call type, while callType below is read as the transfer type.
     */
    private int type;
    /**
     * Compared with the saved account's sn code; a mismatch drops the push.
     */
    private String sn;      // 设备唯一标识
    private String fromCaller;  // 来电号码
    private String pushMode; // 推送模式
    /**
     * Passed on as the call's timer and start time.
     */
    private long startTimestamp;
    private int ringTimeout;    // 响铃时间
    private int callType;   // 来电类型
    private String deleteCdr;
    /**
     * A value of 1 suppresses the incoming-call task.
     */
    private int pushDontPop;
    private String companyName;
    private String callerName;
    private String fromCallId;
    /**
     * -1 marks a push that is not a chat message; only the chat constructor sets it.
     */
    private long cnvId = -1;
    /**
     * A value containing "image" turns the chat body into a photo label.
     */
    private String fileType;
    private String transferFrom;
    private String transferTo;
    /**
     * A numeric string parsed as int; null or empty counts as 0.
     */
    private String isVideo;
    private String doorPreview;
    /**
     * Only "1" and "6" select a transfer message template.
     */
    private String transferType;
    /**
     * Neither constructor sets it, so it stays 0 until setNotifyType. Values 0, 1 and 2 lead to
     * different handling in PushDispatcher.
     */
    private int notifyType = 0;

    /**
     * Chat-message constructor: the call fields, linkedId included, stay null or 0.
     */
    public PushMessage(String text, String title, String sn, String pushMode, long cnvId, String fileType, String transferFrom, String transferTo, String transferType) {
        this.text = text;
        this.title = title;
        this.sn = sn;
        this.pushMode = pushMode;
        this.cnvId = cnvId;
        this.fileType = fileType;
        this.transferFrom = transferFrom;
        this.transferTo = transferTo;
        this.transferType = transferType;
    }

    /**
     * Call and status constructor: cnvId stays -1 and the chat fields stay null.
     */
    public PushMessage(String text, String title, String linkedId, String callId, int type, String sn,
                       String fromCaller, String pushMode, long startTimestamp, int ringTimeout,
                       int callType, String deleteCdr, int pushDontPop,
                       String companyName, String callerName, String fromCallId, String isVideo, String doorPreview) {

        this.text = text;
        this.title = title;
        this.linkedId = linkedId;
        this.callId = callId;
        this.type = type;
        this.sn = sn;
        this.fromCaller = fromCaller;
        this.pushMode = pushMode;
        this.startTimestamp = startTimestamp;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.deleteCdr = deleteCdr;
        this.pushDontPop = pushDontPop;
        this.companyName = companyName;
        this.callerName = callerName;
        this.fromCallId = fromCallId;
        this.isVideo = isVideo;
        this.doorPreview = doorPreview;
    }

    public String getCallId() {
        return callId;
    }

    public int getCallType() {
        return callType;
    }

    public String getCallerName() {
        return callerName;
    }

    public long getCnvId() {
        return cnvId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeleteCdr() {
        return deleteCdr;
    }

    public String getDoorPreview() {
        return doorPreview;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFromCallId() {
        return fromCallId;
    }

    public String getFromCaller() {
        return fromCaller;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getTransferType() {
        return transferType;
    }

    public int getType() {
        return type;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getPushDontPop() {
        return pushDontPop;
    }

    public int getRingTimeout() {
        return ringTimeout;
    }

    public String getSn() {
        return sn;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", linkedId='" + linkedId + '\'' +
                ", callId='" + callId + '\'' +
                ", type=" + type +
                ", sn='" + sn + '\'' +
                ", fromCaller='" + fromCaller + '\'' +
                ", pushMode='" + pushMode + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", deleteCdr='" + deleteCdr + '\'' +
                ", pushDontPop=" + pushDontPop +
                ", companyName='" + companyName + '\'' +
                ", callerName='" + callerName + '\'' +
                ", fromCallId='" + fromCallId + '\'' +
                ", cnvId=" + cnvId +
                ", fileType='" + fileType + '\'' +
                ", transferFrom='" + transferFrom + '\'' +
                ", transferTo='" + transferTo + '\'' +
                ", isVideo='" + isVideo + '\'' +
                ", doorPreview='" + doorPreview + '\'' +
                ", notifyType=" + notifyType +
                '}';
    }

    public String getTransferFrom() {
        return transferFrom;
    }

    public String getTransferTo() {
        return transferTo;
    }


    /**
     * Called after construction, because neither constructor takes notifyType.
     */
    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }
}
