package ossclient;

import osscallback.OssCompletedCallback;
import ossmodel.PutObjectRequest;
import ossmodel.PutObjectResult;

/**
 * Stand-in for the Aliyun OSS Android SDK's OSS interface, under the name the app uses
 * (ossclient.OssService; com.aliyun.dpa:oss-android-sdk, renamed): the object-store operations the
 * app uses.
 */
public interface OssService {

    void asyncPutObject(PutObjectRequest request, OssCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);
}
