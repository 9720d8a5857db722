package com.jaltalin.linkus.message.vo;

/**
 * An operation done to a conversation elsewhere (operat, e.g. "pickup") and its parameter.
 */
public class CnvOperatorVo {
    private long cnvId;
    private String operat;
    private String param;

    public long getCnvId() {
        return cnvId;
    }

    public void setCnvId(long cnvId) {
        this.cnvId = cnvId;
    }

    public String getOperat() {
        return operat;
    }

    public void setOperat(String operat) {
        this.operat = operat;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
