/*
 * Answers a cache request from a key-value cache, the network, or both, according to its cache
 * mode, and then parses the chosen body. execute reads the stored entry, selectResponse picks a
 * source, and saveToCache stores or refreshes the entry and turns a 304 into the cached body; only
 * after that is the response parsed. One Outcome carries headers, body, error and origin through
 * these steps, and each step may rewrite it.
 */
package app.http;

import android.os.SystemClock;

import com.yanzhenjie.nohttp.error.NotFoundCacheError;

import java.io.IOException;

import app.cache.CacheEntry;
import app.net.ExecutionResult;
import app.net.NetworkConfig;
import app.net.NetworkExecutor;
import app.net.Request;
import app.net.Headers;
import app.common.KeyValueCache;
import app.util.HttpUtils;
import app.util.IoUtils;

public class RequestDispatcher {

    private KeyValueCache<CacheEntry> cacheStorage;
    private NetworkExecutor networkClient;

    public RequestDispatcher(KeyValueCache<CacheEntry> cacheStorage,
                             NetworkConfig networkConfig,
                             DispatcherConfig dispatcherConfig) {
        this.cacheStorage = cacheStorage;
        this.networkClient = new NetworkExecutor(networkConfig);
    }

    /**
     * Mutable per-call result. fromCache is true whenever the response and body were taken from a
     * stored entry instead of the network.
     */
    private static class Outcome {
        private Headers response;
        private byte[] body;
        private Exception error;
        private boolean fromCache;
    }

    /**
     * Runs the request and copies its headers and error. The body is read fully into memory only
     * when there is no error and a stream exists, and a read failure becomes the outcome's error.
     */
    private Outcome fetchFromNetwork(Request<?> request) {
        Outcome outcome = new Outcome();
        ExecutionResult executionResult = this.networkClient.execute(request);
        outcome.response = executionResult.getResponse();
        outcome.error = executionResult.getException();
        if (outcome.error == null && executionResult.getStream() != null) {
            try {
                outcome.body = IoUtils.readBytes(executionResult.getStream());
            } catch (IOException ex) {
                outcome.error = ex;
            }
        }
        IoUtils.close(executionResult);
        return outcome;
    }

    /**
     * Returns a new or reused Outcome for the mode. cacheMode must not be null, because switching
     * on null throws NullPointerException.
     */
    private Outcome selectResponse(CacheMode cacheMode, CacheEntry cacheEntry, CacheRequest<?> request) {
        Outcome outcome = null;
        switch (cacheMode) {
            case DEFAULT:
                // An entry is fresh when its stored expiry is later than the current wall-clock
                // time. Otherwise the network is asked, with conditional headers if an entry
                // exists.
                if (cacheEntry != null && cacheEntry.getExpiresAt() > System.currentTimeMillis()) {

                    outcome = new Outcome();
                    outcome.response = cacheEntry.getJson();
                    outcome.body = cacheEntry.getData();
                    outcome.fromCache = true;
                } else {
                    addConditionalHeaders(request, cacheEntry);
                    outcome = fetchFromNetwork(request);
                }
                break;
            case ONLY_REQUEST_NETWORK:
                outcome = fetchFromNetwork(request);
                break;
            case ONLY_READ_CACHE:
                outcome = new Outcome();
                if (cacheEntry == null) {
                    outcome.error = new NotFoundCacheError("The cache mode is ONLY_READ_CACHE, but did not find the cache.");
                } else {
                    outcome.response = cacheEntry.getJson();
                    outcome.body = cacheEntry.getData();
                    outcome.fromCache = true;
                }
                break;
            case NONE_CACHE_REQUEST_NETWORK:
                if (cacheEntry != null) {
                    outcome = new Outcome();
                    outcome.response = cacheEntry.getJson();
                    outcome.body = cacheEntry.getData();
                    outcome.fromCache = true;
                } else {
                    outcome = fetchFromNetwork(request);
                }
                break;
            case REQUEST_NETWORK_FAILED_READ_CACHE:
                addConditionalHeaders(request, cacheEntry);
                outcome = fetchFromNetwork(request);
                // When the network fails and an entry exists, the error is cleared and the cached
                // data is used instead. Without an entry, the error stays.
                if (outcome.error != null && cacheEntry != null) {
                    outcome.response = cacheEntry.getJson();
                    outcome.body = cacheEntry.getData();
                    outcome.fromCache = true;
                    outcome.error = null;
                }
                break;
        }
        return outcome;
    }

    /**
     * Copies the stored ETag and Last-Modified into If-None-Match and If-Modified-Since. With no
     * entry, both headers are removed from the request instead.
     */
    private void addConditionalHeaders(Request<?> request, CacheEntry cacheEntry) {
        if (cacheEntry == null) {
            request.getHeaders().remove("If-None-Match");
            request.getHeaders().remove("If-Modified-Since");
            return;
        }
        Headers cached = cacheEntry.getJson();
        String etag = cached.getETag();
        if (etag != null) {
            request.getHeaders().put("If-None-Match", etag);
        }
        long lastModified = cached.getLastModified();
        if (lastModified > 0) {
            request.getHeaders().put("If-Modified-Since", HttpUtils.formatHttpDate(lastModified));
        }
    }

    /**
     * Leaves the cache untouched after an error. Otherwise it handles a 304 first, then either
     * creates a new entry or refreshes the existing one.
     */
    private void saveToCache(String cacheKey, CacheMode cacheMode,
                             CacheEntry existing, Outcome outcome) {
        if (outcome.error != null) {
            return;
        }
        int code = outcome.response.getResponseCode();
        // A 304 with an entry swaps in the stored headers and body and sets their ResponseCode
        // value to 304. A 304 without an entry is passed on unchanged.
        if (code == 304) {
            if (existing != null) {
                outcome.fromCache = true;
                outcome.response = existing.getJson();
                outcome.response.put("ResponseCode", "304");
                outcome.body = existing.getData();
            }
            return;
        }
        // New entries are stored only in DEFAULT, NONE_CACHE_REQUEST_NETWORK and
        // REQUEST_NETWORK_FAILED_READ_CACHE; the other modes return without writing.
        if (existing == null) {
            long maxAge;
            switch (cacheMode) {
                case DEFAULT:
                    maxAge = HttpUtils.getCacheMaxAge(outcome.response);
                    long lastModified = outcome.response.getLastModified();
                    // In DEFAULT, a response whose cache max age is 0 or less and that has no
                    // Last-Modified is not cached.
                    if (maxAge <= 0 && lastModified <= 0) {
                        return;
                    }
                    break;
                case NONE_CACHE_REQUEST_NETWORK:
                case REQUEST_NETWORK_FAILED_READ_CACHE:
                    maxAge = HttpUtils.getCacheMaxAge(outcome.response);
                    break;
                default:
                    return;
            }
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.setJson(outcome.response);
            cacheEntry.setData(outcome.body);
            cacheEntry.setExpiresAt(maxAge);
            cacheStorage.put(cacheKey, cacheEntry);
            return;
        }
        // An existing entry is refreshed by any successful non-304 network response in every mode:
        // its headers are merged and its body replaced. Cache hits leave the entry as it is.
        if (!outcome.fromCache) {
            long maxAge = HttpUtils.getCacheMaxAge(outcome.response);
            existing.setExpiresAt(maxAge);
            existing.getJson().updateFrom(outcome.response);
            existing.setData(outcome.body);
            cacheStorage.put(cacheKey, existing);
        }
    }

    /**
     * Times the call with elapsedRealtime, which clock changes do not affect. Parse errors become
     * the result's exception, so isSuccessful covers both transport and parsing.
     */
    public <T> CallResult<T> execute(CacheRequest<T> request) {
        long startAt = SystemClock.elapsedRealtime();
        String cacheKey = request.getCacheKey();
        CacheMode cacheMode = request.getCacheMode();

        CacheEntry cacheEntry = cacheStorage.get(cacheKey);
        Outcome outcome = selectResponse(cacheMode, cacheEntry, request);
        // Must run before parsing, because a 304 is replaced here by the cached body that
        // parseResponse then receives.
        saveToCache(cacheKey, cacheMode, cacheEntry, outcome);

        T data = null;
        if (outcome.error == null) {
            try {
                data = request.parseResponse(outcome.response, outcome.body);
            } catch (Exception exception) {
                outcome.error = exception;
            }
        }
        long endAt = SystemClock.elapsedRealtime();
        return new RequestResult<>(request, outcome.fromCache, outcome.response, data, endAt - startAt, outcome.error);
    }
}
