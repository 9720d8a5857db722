package com.huawei.hms.common;

/**
 * Stand-in for HMS Core's com.huawei.hms.common.ApiException (com.huawei.hms:base, not served
 * here): an HMS call failed; the status code says why.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
