/*
 * Plain data holder for a device record read with fastjson. It has string fields for the device's
 * names, IP, type and URI, two int fields, and a nested CallVo under the JSON key "call". The
 * getters and setters use the same snake_case names as the fields, so fastjson derives property
 * names such as device_full_name straight from them. The class does nothing beyond storing values.
 */
package com.jaltalin.linkus.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class CallDeviceVo<T> {

    private String device_full_name;
    private String device_ip;
    private String device_name;
    private String device_type;
    private String device_uri;
    private int linkus_cti;
    private int web_cti;
    /**
     * The annotation maps the JSON key "call" onto this field. Without it, the property name would
     * come from the field and getter name callVo.
     */
    @JSONField(name = "call")
    private CallVo callVo;

    public CallVo getCallVo() {
        return callVo;
    }

    public String getDevice_full_name() {
        return device_full_name;
    }

    public String getDevice_ip() {
        return device_ip;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_uri() {
        return device_uri;
    }

    public int getLinkus_cti() {
        return linkus_cti;
    }

    public int getWeb_cti() {
        return web_cti;
    }

    public void setCallVo(CallVo callVo) {
        this.callVo = callVo;
    }

    public void setDevice_full_name(String device_full_name) {
        this.device_full_name = device_full_name;
    }

    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_uri(String device_uri) {
        this.device_uri = device_uri;
    }

    public void setLinkus_cti(int linkus_cti) {
        this.linkus_cti = linkus_cti;
    }

    public void setWeb_cti(int web_cti) {
        this.web_cti = web_cti;
    }
}
