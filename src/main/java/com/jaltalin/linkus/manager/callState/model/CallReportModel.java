package com.jaltalin.linkus.manager.callState.model;

import com.jaltalin.linkus.vo.CallQualityVo;

/**
 * The quality report of a finished call, filled by the SDK and completed here (date, CDR id, device
 * and network) before it is uploaded as JSON; property names are the report's keys.
 */
public class CallReportModel extends CallQualityVo {
    private String timestamp;
    private String date;
    private String cdr_id;
    private String device_brand;
    private String device_model;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCdr_id() {
        return cdr_id;
    }

    public void setCdr_id(String cdr_id) {
        this.cdr_id = cdr_id;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }
}
