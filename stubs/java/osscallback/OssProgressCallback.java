package osscallback;

/**
 * Stand-in for the Aliyun OSS Android SDK's OSSProgressCallback, in the renamed callback package
 * the app uses (osscallback; com.aliyun.dpa:oss-android-sdk, renamed): told how many bytes of an
 * upload have been sent so far.
 */
public interface OssProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
