package ossmodel;

import java.util.Map;

import osscallback.OssProgressCallback;

/**
 * Stand-in for the Aliyun OSS Android SDK's PutObjectRequest, under the name the app uses
 * (ossmodel.PutObjectRequest; com.aliyun.dpa:oss-android-sdk, renamed): upload a local file as
 * object objectKey of bucket bucketName, with a progress callback (the upload-callback parameters
 * are taken and not kept: no server here is called back).
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private OssProgressCallback<PutObjectRequest> progressCallback;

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

    public void setCallbackParams(Map<String, String> callbackParam) {
    }

    public OssProgressCallback<PutObjectRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OssProgressCallback<PutObjectRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
