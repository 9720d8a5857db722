package com.jaltalin.linkus.model;

/**
 * Outcome of an SDK or manager call: a status code (0 = success) and an optional payload, which
 * is raw JSON text from the SDK or whatever object the caller stored with setObject.
 */
public class ResultModel {
    private int code;
    private Object object;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ResultModel() {
    }

    public ResultModel(int code) {
        this.code = code;
    }

    public ResultModel(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
