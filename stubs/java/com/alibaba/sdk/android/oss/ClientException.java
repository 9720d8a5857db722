package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.ClientException
 * (com.aliyun.dpa:oss-android-sdk): a request failed on this side (bad arguments, a file that
 * can't be read or written).
 */
public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
