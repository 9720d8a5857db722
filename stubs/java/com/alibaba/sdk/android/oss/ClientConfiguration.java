package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.ClientConfiguration
 * (com.aliyun.dpa:oss-android-sdk): timeouts (ms), how many requests run at once and how often a
 * failed one is retried. The timeouts concern the network; the stand-in's store is a local folder,
 * so they are kept but have nothing to limit.
 */
public class ClientConfiguration {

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
