/*
 * Collects timeouts and a retry count; build then adds a User-Agent of package name and version
 * name to the default headers, and creates the NetworkConfig and the cache store. getNetworkConfig
 * and getCacheStorage return null until build has run. The default headers are the same Headers
 * instance NetworkConfig receives, so entries added later through getDefaults still reach
 * requests.
 */
package app.net;

import android.content.Context;

import com.jaltalin.linkus.libs.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import app.cache.CacheEntry;
import app.cache.LockedCacheStore;
import app.common.KeyValueCache;

/**
 * The settings of the app's HTTP stack (NetworkClient.init): timeouts, retries, the headers every
 * request carries and the store responses are cached in (the cache table, per account).
 */
public class HttpConfigBuilder {
    private final Context context;
    /**
     * Ten seconds as 10000 ms; NetworkExecutor hands it to OkHttp as milliseconds.
     */
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(10);
    private int readTimeout = (int) TimeUnit.SECONDS.toMillis(10);
    /**
     * Stays 0 unless set, so a request is tried once with no retry.
     */
    private int retryCount;
    private final Headers defaults = new Headers();
    private KeyValueCache<CacheEntry> cacheStorage;
    private NetworkConfig networkConfig;

    private HttpConfigBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HttpConfigBuilder create(Context context) {
        return new HttpConfigBuilder(context);
    }

    public HttpConfigBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpConfigBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpConfigBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public HttpConfigBuilder build() {
        // Calling build again only overwrites this entry and makes a new config and store.
        defaults.put("User-Agent", context.getPackageName() + "/" + AppUtils.getVersionName(context));
        networkConfig = new NetworkConfig(connectTimeout, readTimeout, retryCount, defaults);
        cacheStorage = new LockedCacheStore(context);
        return this;
    }

    public KeyValueCache<CacheEntry> getCacheStorage() {
        return cacheStorage;
    }

    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    /** The headers every request carries. */
    public Headers getDefaults() {
        return defaults;
    }
}
