package ossmodel;

/**
 * Stand-in for the Aliyun OSS Android SDK's PutObjectResult, under the name the app uses
 * (ossmodel.PutObjectResult; com.aliyun.dpa:oss-android-sdk, renamed): the stored object's ETag
 * (the hex MD5 of its bytes, as OSS gives for a simple upload).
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
