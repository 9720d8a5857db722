package ossmodel;

/**
 * Stand-in for the Aliyun OSS Android SDK's PutObjectResult, under the name the app uses
 * (ossmodel.PutObjectResult; com.aliyun.dpa:oss-android-sdk, renamed): the stored object's ETag
 * (the hex MD5 of its bytes, as OSS gives for a simple upload) and the request id.
 */
public class PutObjectResult {

    private final String eTag;
    private final String requestId;

    public PutObjectResult(String eTag, String requestId) {
        this.eTag = eTag;
        this.requestId = requestId;
    }

    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }
}
