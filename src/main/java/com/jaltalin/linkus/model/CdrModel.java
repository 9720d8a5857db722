/*
 * Carries one call record as plain fields with a single derived check, isInternalCall, which reads
 * userField. Apart from id and startTime every value is kept as text, so a caller that does
 * arithmetic or ordering on counts or ids must parse them first and must handle null for keys the
 * record lacks.
 */
package com.jaltalin.linkus.model;

/**
 * A call record as the SDK's CDR JSON gives it (property names are its keys). userfield is the
 * PBX's communication type ("Inbound", "Outbound", "Internal").
 */
public class CdrModel {
    private long id;
    private long startTime;
    private String caller;
    private String callerName;
    private String callee;
    private String status;
    /**
     * Billable seconds are stored as a string, not a number, so parse before summing or comparing;
     * a total over several records built from these strings would otherwise concatenate rather
     * than add.
     */
    private String billableseconds;
    private String linkedid;
    private String conference;
    private String fromqueue;
    private String reasonpartya;
    private String callReport;
    /**
     * The only field with logic attached: isInternalCall below decides from it, so changing how
     * this value is filled changes which records count as internal.
     */
    private String userField;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBillableseconds() {
        return billableseconds;
    }

    public void setBillableseconds(String billableseconds) {
        this.billableseconds = billableseconds;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getFromqueue() {
        return fromqueue;
    }

    public void setFromqueue(String fromqueue) {
        this.fromqueue = fromqueue;
    }

    public String getReasonpartya() {
        return reasonpartya;
    }

    public void setReasonpartya(String reasonpartya) {
        this.reasonpartya = reasonpartya;
    }

    public String getCallReport() {
        return callReport;
    }

    public void setCallReport(String callReport) {
        this.callReport = callReport;
    }

    public String getUserField() {
        return userField;
    }

    public void setUserField(String userField) {
        this.userField = userField;
    }

    /**
     * The literal is the receiver, so a null userField returns false instead of throwing, and the
     * match ignores case: "internal" and "INTERNAL" give true, while "Inbound" or "Outbound" give
     * false.
     */
    public boolean isInternalCall() {
        return "Internal".equalsIgnoreCase(userField);
    }
}
