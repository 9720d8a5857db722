/*
 * Every figure, counts and jitter included, is stored as a String exactly as given. Callers must
 * parse any number themselves and handle null for any key the report leaves out.
 */
package com.jaltalin.linkus.vo;

/**
 * Quality report of a finished call, as the CDR's call_report JSON holds it (keys = field names):
 * network, codec, duration and the received (rx) and sent (tx) stream figures.
 */
public class CallQualityVo {
    /**
     * Field names keep the report's underscores so each field lines up with its key directly.
     * Renaming one breaks that match unless the mapping is told the key some other way.
     */
    private String network_type;
    private String codec;
    private String duration;
    /**
     * Each rx_ value has a tx_ counterpart with the same suffix, so the received and sent
     * directions can be shown side by side.
     */
    private String rx;
    private String rx_lost;
    private String rx_avg_jitter;
    private String rx_max_jitter;
    private String tx;
    private String tx_lost;
    private String tx_avg_jitter;
    private String tx_max_jitter;

    /**
     * Accessor names keep the underscore, as in getNetwork_type, so property-based mapping yields
     * the same key as the field.
     */
    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getRx_lost() {
        return rx_lost;
    }

    public void setRx_lost(String rx_lost) {
        this.rx_lost = rx_lost;
    }

    public String getRx_avg_jitter() {
        return rx_avg_jitter;
    }

    public void setRx_avg_jitter(String rx_avg_jitter) {
        this.rx_avg_jitter = rx_avg_jitter;
    }

    public String getRx_max_jitter() {
        return rx_max_jitter;
    }

    public void setRx_max_jitter(String rx_max_jitter) {
        this.rx_max_jitter = rx_max_jitter;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getTx_lost() {
        return tx_lost;
    }

    public void setTx_lost(String tx_lost) {
        this.tx_lost = tx_lost;
    }

    public String getTx_avg_jitter() {
        return tx_avg_jitter;
    }

    public void setTx_avg_jitter(String tx_avg_jitter) {
        this.tx_avg_jitter = tx_avg_jitter;
    }

    public String getTx_max_jitter() {
        return tx_max_jitter;
    }

    public void setTx_max_jitter(String tx_max_jitter) {
        this.tx_max_jitter = tx_max_jitter;
    }
}
