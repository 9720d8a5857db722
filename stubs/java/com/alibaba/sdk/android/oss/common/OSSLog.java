package com.alibaba.sdk.android.oss.common;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.common.OSSLog
 * (com.aliyun.dpa:oss-android-sdk): enableLog turns on the SDK's logging of its requests (to
 * logcat, tag "OSS"); isEnableLog tells whether it is on.
 */
public final class OSSLog {

    private static volatile boolean logEnabled;

    private OSSLog() {
    }

    public static void enableLog() {
        logEnabled = true;
    }

    public static boolean isEnableLog() {
        return logEnabled;
    }
}
