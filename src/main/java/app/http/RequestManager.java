/*
 * Process-wide singleton that builds one dispatcher from the NetworkClient builder's cache storage
 * and network config. It forwards every execute call to that dispatcher, which blocks until the
 * result is ready.
 */
package app.http;

import app.cache.CacheEntry;
import app.net.HttpConfigBuilder;
import net.NetworkClient;
import app.net.NetworkConfig;
import app.common.KeyValueCache;

public enum  RequestManager {
    INSTANCE;

    private RequestDispatcher dispatcher;

    RequestManager() {
        HttpConfigBuilder builder = NetworkClient.builder();
        KeyValueCache<CacheEntry> cacheStorage = builder.getCacheStorage();
        NetworkConfig networkConfig = builder.getNetworkConfig();
        builder.getDefaults();
        dispatcher = new RequestDispatcher(cacheStorage, networkConfig, null);
    }


    public <T> CallResult<T> execute(CacheRequest<T> request) {
        return dispatcher.execute(request);
    }


}
