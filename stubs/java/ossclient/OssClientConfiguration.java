package ossclient;

/**
 * Stand-in for the Aliyun OSS Android SDK's ClientConfiguration, under the name the app uses
 * (ossclient.OssClientConfiguration; com.aliyun.dpa:oss-android-sdk, renamed): timeouts (ms), how
 * many requests run at once and how often a failed one is retried. The timeouts concern the
 * network; the stand-in's store is a local folder, so they are kept but have nothing to limit.
 */
public class OssClientConfiguration {

    private int connectionTimeout = 60 * 1000;
    private int socketTimeout = 60 * 1000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
