package httpclient;

import app.http.HttpClient;
import netconfig.NetworkConfigProvider;

/**
 * Holds the process's HTTP client and its settings provider once the app has made them.
 */
public class HttpClientHolder {
    private static NetworkConfigProvider provider;
    private static HttpClient client;

    private HttpClientHolder() {
    }

    public static synchronized void init(NetworkConfigProvider configProvider, HttpClient httpClient) {
        provider = configProvider;
        client = httpClient;
    }

    public static synchronized boolean isInitialized() {
        return client != null;
    }
}
