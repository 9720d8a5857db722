/*
 * Holds five call-quality figures as plain strings, set one by one through the setters or all at
 * once through the five-argument constructor. No value is parsed or checked here, so units and the
 * text for an unknown figure are up to whoever fills and reads the object.
 */
package com.jaltalin.linkus.model;

/**
 * Live quality figures of the current call as text ("--" when unknown), filled from the SDK's
 * quality report.
 */
public class CallQualityModel {
    private String rtt;
    private String txJitter;
    private String rxJitter;
    private String txLossRate;
    private String rxLossRate;

    public String getRtt() {
        return rtt;
    }

    public void setRtt(String rtt) {
        this.rtt = rtt;
    }

    public String getTxJitter() {
        return txJitter;
    }

    public void setTxJitter(String txJitter) {
        this.txJitter = txJitter;
    }

    public String getRxJitter() {
        return rxJitter;
    }

    public void setRxJitter(String rxJitter) {
        this.rxJitter = rxJitter;
    }

    public String getTxLossRate() {
        return txLossRate;
    }

    public void setTxLossRate(String txLossRate) {
        this.txLossRate = txLossRate;
    }

    public String getRxLossRate() {
        return rxLossRate;
    }

    public void setRxLossRate(String rxLossRate) {
        this.rxLossRate = rxLossRate;
    }

    /**
     * The empty constructor leaves every figure null rather than a placeholder text, so the
     * setters must run before the values are shown.
     */
    public CallQualityModel() {
    }

    public CallQualityModel(String rtt, String txJitter, String rxJitter, String txLossRate, String rxLossRate) {
        this.rtt = rtt;
        this.txJitter = txJitter;
        this.rxJitter = rxJitter;
        this.txLossRate = txLossRate;
        this.rxLossRate = rxLossRate;
    }
}
