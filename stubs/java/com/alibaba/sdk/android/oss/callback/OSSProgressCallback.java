package com.alibaba.sdk.android.oss.callback;

/**
 * Stand-in for the Aliyun OSS Android SDK's
 * com.alibaba.sdk.android.oss.callback.OSSProgressCallback (com.aliyun.dpa:oss-android-sdk): told
 * how many bytes of an upload have been sent so far.
 */
public interface OSSProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
