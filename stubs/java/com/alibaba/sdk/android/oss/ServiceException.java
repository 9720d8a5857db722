package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.ServiceException
 * (com.aliyun.dpa:oss-android-sdk): the object store refused a request, with an HTTP status and an
 * OSS error code.
 */
public class ServiceException extends Exception {

    private final int statusCode;
    private final String errorCode;

    public ServiceException(int statusCode, String errorCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ServiceException[" + statusCode + " " + errorCode + "]: " + getMessage();
    }
}
