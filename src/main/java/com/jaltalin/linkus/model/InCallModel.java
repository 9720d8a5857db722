/*
 * Mutable state of one call as the call screen tracks it: identifiers, display data, hold, mute,
 * record, transfer and broadcast flags, and video layout. The constructors fill only what is known
 * at creation and leave the rest at Java defaults (false, 0, null), except callId, which starts at
 * -1. Two derived checks tie timing to answering: isRealAnswer is true once startTime is positive,
 * and isAccept adds the local answer flag. Callers must therefore set startTime only when the call
 * really connects.
 */
package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * One call of the call list, incoming or outgoing, with its SIP and PBX identifiers and its state on
 * the call screen. callId is the SDK's call id (-1 until an outgoing call is placed); callState the
 * SIP state the SDK last reported (3 ringing in, 5 confirmed ...); startTime the local time the call
 * connected (0 before).
 */
public class InCallModel implements Serializable {
    /**
     * Initialised at the declaration, so every constructor that takes no call id keeps -1; a check
     * for a call not yet placed should compare with -1, not 0.
     */
    private int callId = -1;
    private String callName;
    private String callNumber;
    private String trunk;
    private String confId;
    private String confAdmin;
    private String company;
    /**
     * The numeric state and the text status below are set through separate setters, and nothing
     * here keeps them in step.
     */
    private int callState;
    private String callStatus;
    private int callType;
    private String cdrId;
    private String linkedId;
    /**
     * Separate from startTime: only startTime feeds isRealAnswer, so setting startTimestamp alone
     * does not mark the call connected.
     */
    private long startTimestamp;
    private long startTime;
    private long incomeTime;
    private String sipCallId;
    private String unique;
    private String deviceUri;
    private String newCallerId;
    private String previewStatus;
    /**
     * Untyped attachment: a reader must cast it and know what was stored, and a wrong cast fails
     * only at run time.
     */
    private Object object;
    private int videoStatus;
    /**
     * Stays 0.0f until set, so code that scales the video view by it should assign it first.
     */
    private float scaleXY;
    private boolean showRemoteSmall;
    private int winId;
    private boolean callOut;
    /**
     * Written only through setAnswer and has no getter; it is read only through isAccept.
     */
    private boolean answer;
    /**
     * hold, holdStatus and holdStartTime are set independently, so clearing hold does not reset
     * the start time or the status.
     */
    private boolean hold;
    private int holdStatus;
    private long holdStartTime;
    private boolean mute;
    private boolean record;
    private boolean recordAble;
    /**
     * Independent of recordAble: setting this does not clear recordAble, so callers that decide
     * whether recording is offered must check both.
     */
    private boolean alwaysDisableRecord;
    private boolean multiparty;
    private boolean transfer;
    private boolean inBroadcast;
    private String webChannelId;
    private String webConferenceId;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getTrunk() {
        return trunk;
    }

    public void setTrunk(String trunk) {
        this.trunk = trunk;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfAdmin() {
        return confAdmin;
    }

    public void setConfAdmin(String confAdmin) {
        this.confAdmin = confAdmin;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCdrId() {
        return cdrId;
    }

    public void setCdrId(String cdrId) {
        this.cdrId = cdrId;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setIncomeTime(long incomeTime) {
        this.incomeTime = incomeTime;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public String getDeviceUri() {
        return deviceUri;
    }

    public void setDeviceUri(String deviceUri) {
        this.deviceUri = deviceUri;
    }

    public String getNewCallerId() {
        return newCallerId;
    }

    public void setNewCallerId(String newCallerId) {
        this.newCallerId = newCallerId;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }

    public void setPreviewStatus(String previewStatus) {
        this.previewStatus = previewStatus;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public float getScaleXY() {
        return scaleXY;
    }

    public void setScaleXY(float scaleXY) {
        this.scaleXY = scaleXY;
    }

    public boolean isShowRemoteSmall() {
        return showRemoteSmall;
    }

    public void setShowRemoteSmall(boolean showRemoteSmall) {
        this.showRemoteSmall = showRemoteSmall;
    }

    public void setWinId(int winId) {
        this.winId = winId;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public void setCallOut(boolean callOut) {
        this.callOut = callOut;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public int getHoldStatus() {
        return holdStatus;
    }

    public void setHoldStatus(int holdStatus) {
        this.holdStatus = holdStatus;
    }

    public long getHoldStartTime() {
        return holdStartTime;
    }

    public void setHoldStartTime(long holdStartTime) {
        this.holdStartTime = holdStartTime;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isRecordAble() {
        return recordAble;
    }

    public void setRecordAble(boolean recordAble) {
        this.recordAble = recordAble;
    }

    public boolean isAlwaysDisableRecord() {
        return alwaysDisableRecord;
    }

    public void setAlwaysDisableRecord(boolean alwaysDisableRecord) {
        this.alwaysDisableRecord = alwaysDisableRecord;
    }

    public boolean isMultiparty() {
        return multiparty;
    }

    public void setMultiparty(boolean multiparty) {
        this.multiparty = multiparty;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public boolean isInBroadcast() {
        return inBroadcast;
    }

    public void setInBroadcast(boolean inBroadcast) {
        this.inBroadcast = inBroadcast;
    }

    public String getWebChannelId() {
        return webChannelId;
    }

    public void setWebChannelId(String webChannelId) {
        this.webChannelId = webChannelId;
    }

    public String getWebConferenceId() {
        return webConferenceId;
    }

    public void setWebConferenceId(String webConferenceId) {
        this.webConferenceId = webConferenceId;
    }

    /**
     * A pushed call not yet known to the SDK: only the number is known.
     */
    public InCallModel(int callId, String callNumber) {
        // Name, trunk and conference fields stay null and every flag false until the call is
        // filled in later.
        this.callId = callId;
        this.callNumber = callNumber;
    }

    /**
     * An outgoing call to be placed through the given route (trunk).
     */
    public InCallModel(String callName, String callNumber, String trunk) {
        // callId is not assigned here, so it keeps its -1 initialiser until the call gets an id.
        this.callName = callName;
        this.callNumber = callNumber;
        this.trunk = trunk;
    }

    /**
     * Same as the three-argument form plus a known id; passed -1 it behaves exactly like that
     * form.
     */
    public InCallModel(int callId, String callName, String callNumber, String trunk) {
        this.callId = callId;
        this.callName = callName;
        this.callNumber = callNumber;
        this.trunk = trunk;
    }

    /**
     * A call of the conference confId, led by confAdmin.
     */
    public InCallModel(int callId, String confId, String callName, String callNumber, String trunk, String confAdmin) {
        // The argument order differs from the field order: confId comes second, before the name,
        // and since both are strings a swap still compiles.
        this.callId = callId;
        this.confId = confId;
        this.callName = callName;
        this.callNumber = callNumber;
        this.trunk = trunk;
        this.confAdmin = confAdmin;
    }

    /**
     * Whether the call was answered: on this phone, or by the far end (the SDK confirmed it).
     */
    public boolean isAccept() {
        // Worked cases: answer false with startTime 0 gives false; answer true with startTime 0
        // gives true; answer false with startTime 5000 gives true.
        return answer || isRealAnswer();
    }

    /**
     * Whether the call is really connected (the SDK confirmed it), not just answered locally.
     */
    public boolean isRealAnswer() {
        // Strictly greater than 0, so the default 0 and any negative value both mean not
        // connected; the unit of startTime plays no part.
        return startTime > 0;
    }
}
