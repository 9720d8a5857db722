/*
 * Base for requests that the dispatcher may answer from cache. It holds the cache mode, which
 * defaults to DEFAULT, and subclasses turn the response headers plus the raw body bytes into a
 * typed result.
 */
package app.http;

import android.text.TextUtils;

import app.net.HttpMethod;
import app.net.Request;
import app.net.Headers;

public abstract class CacheRequest<Result> extends Request<CacheRequest> {

    private String cacheKey;
    private CacheMode cacheMode = CacheMode.DEFAULT;


    public CacheRequest(String url, HttpMethod method) {
        super(url, method);
    }

    public abstract Result parseResponse(Headers response, byte[] responseData) throws Exception;

    /**
     * Falls back to the URL when no key is set or the key is empty.
     */
    public String getCacheKey() {
        return TextUtils.isEmpty(cacheKey) ? this.getUrl() : cacheKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public CacheRequest setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }
}
