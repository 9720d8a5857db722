/*
 * Selects how the request dispatcher combines a stored cache entry with a network call for each
 * cache request.
 */
package app.http;

public enum CacheMode {
    /**
     * 如果有新鲜缓存就读取，没有新鲜缓存就缓存请求结果。
     */
    DEFAULT,

    /**
     * 请求网络失败后读取缓存。
     */
    REQUEST_NETWORK_FAILED_READ_CACHE,

    /**
     * 如果有缓存就读取，没有缓存就请求网络，且缓存结果。
     */
    NONE_CACHE_REQUEST_NETWORK,

    /**
     * 只读缓存，不管有没有缓存结果都不请求网络。
     */
    ONLY_READ_CACHE,

    /**
     * 只请求网络，不管有没有缓存结果都请求网络。
     */
    ONLY_REQUEST_NETWORK
}
