package com.alibaba.sdk.android.oss.model;

import java.util.Map;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.model.PutObjectRequest
 * (com.aliyun.dpa:oss-android-sdk): upload a local file as object objectKey of bucket bucketName,
 * with a progress callback (the upload-callback parameters are taken and not kept: no server here
 * is called back).
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private OSSProgressCallback<PutObjectRequest> progressCallback;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setCallbackParam(Map<String, String> callbackParam) {
    }

    public OSSProgressCallback<PutObjectRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
