package com.jaltalin.linkus.manager.contacts;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One number of a P-series contact as the PBX's contact JSON writes it.
 */
public class NumberListItem {
    @JSONField(name = "num_type")
    private String numType;
    private String number;

    public String getNumType() {
        return numType;
    }

    public void setNumType(String numType) {
        this.numType = numType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
