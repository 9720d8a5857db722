package app.net;

/**
 * How requests go out: connect and read timeouts in milliseconds, how many times a request that
 * failed to connect is tried again, and the headers every request carries.
 */
public class NetworkConfig {
    final int connectTimeout;
    final int readTimeout;
    final int retryCount;
    final Headers defaults;

    NetworkConfig(int connectTimeout, int readTimeout, int retryCount, Headers defaults) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
        this.defaults = defaults;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
