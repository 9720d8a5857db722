/*
 * Carries one call-state change as a plain mutable bean: each getter returns exactly what its
 * setter last stored, with no checks or conversion. Until a setter runs, int fields read 0 and
 * object fields read null, so readers must handle both.
 */
package com.jaltalin.linkus.manager.callState.model;

/**
 * A SIP call-state change from the SDK: the call, its new state (status: 1 calling, 2 incoming,
 * 3 ringing, 4 connecting, 5 confirmed, 6 disconnected) and SIP status code, the caller id and name
 * the PBX sent, and (on hang-up) the call's quality report. object is the Context to work with.
 */
public class SipStatusModel {
    private int callId;
    private String callNumber;
    /**
     * Defaults to 0, which is none of the listed states, until setStatus runs.
     */
    private int status;
    private String callStatus;
    private int statusCode;
    private int dontShowMisscall;
    private String newCallerId;
    private String newCallerName;
    private String sipCallId;
    /**
     * Stays null unless a report is stored, so readers must check it before use.
     */
    private CallReportModel callReportModel;
    /**
     * Typed as plain Object, so whoever reads it must cast it back.
     */
    private Object object;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getDontShowMisscall() {
        return dontShowMisscall;
    }

    public void setDontShowMisscall(int dontShowMisscall) {
        this.dontShowMisscall = dontShowMisscall;
    }

    public String getNewCallerId() {
        return newCallerId;
    }

    public void setNewCallerId(String newCallerId) {
        this.newCallerId = newCallerId;
    }

    public String getNewCallerName() {
        return newCallerName;
    }

    public void setNewCallerName(String newCallerName) {
        this.newCallerName = newCallerName;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public CallReportModel getCallReportModel() {
        return callReportModel;
    }

    public void setCallReportModel(CallReportModel callReportModel) {
        this.callReportModel = callReportModel;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Includes the call id, number, both state fields, status code, SIP call id and new caller id
     * and name. It leaves out dontShowMisscall, the quality report and object, so neither the
     * report nor the held object appears in the text.
     */
    @Override
    public String toString() {
        return "SipStatusModel{callId=" + callId + ", callNumber=" + callNumber + ", status=" + status
                + ", callStatus=" + callStatus + ", statusCode=" + statusCode + ", sipCallId=" + sipCallId
                + ", newCallerId=" + newCallerId + ", newCallerName=" + newCallerName + "}";
    }
}
