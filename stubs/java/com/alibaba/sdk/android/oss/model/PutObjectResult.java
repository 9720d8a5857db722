package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.model.PutObjectResult
 * (com.aliyun.dpa:oss-android-sdk): the stored object's ETag (the hex MD5 of its bytes, as OSS
 * gives for a simple upload).
 */
public class PutObjectResult {

    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
