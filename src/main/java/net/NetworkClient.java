package net;

import app.http.CacheRequest;
import app.http.CallResult;
import app.http.RequestManager;
import app.http.StringRequest;
import app.net.HttpConfigBuilder;
import download.DownloadQueue;
import download.DownloadRequest;

/**
 * The app's HTTP entry point: set up once (init) with the stack's settings, it makes requests
 * and runs them through the shared dispatcher (cache and network), and makes file downloads and
 * the queues that run them.
 */
public class NetworkClient {
    private static HttpConfigBuilder config;

    private NetworkClient() {
    }

    public static void init(HttpConfigBuilder builtConfig) {
        config = builtConfig;
    }

    /** The settings given to init. */
    public static HttpConfigBuilder builder() {
        return config;
    }

    /** A GET request whose body is read as text. */
    public static CacheRequest<String> createStringRequest(String url) {
        return new StringRequest(url);
    }

    /** Runs a request on the calling thread. */
    public static <T> CallResult<T> startRequestSync(CacheRequest<T> request) {
        return RequestManager.INSTANCE.execute(request);
    }

    /**
     * A download of url into dir/fileName; range: resume a partial earlier download; deleteOld:
     * replace a file already there (else that file counts as downloaded).
     */
    public static DownloadRequest createDownloadRequest(String url, String dir, String fileName, boolean range, boolean deleteOld) {
        return new DownloadRequest(url, dir, fileName, range, deleteOld);
    }

    /** A queue running up to threadCount downloads at once. */
    public static DownloadQueue newDownloadQueue(int threadCount) {
        return new DownloadQueue(threadCount, config == null ? null : config.getNetworkConfig());
    }
}
