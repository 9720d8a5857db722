/*
 * Holds what the dispatcher produced for one call: the request, whether the data came from cache,
 * the final headers, the parsed value, the elapsed time and any error.
 */
package app.http;

import java.util.List;
import java.util.Set;

import app.net.Headers;

public class RequestResult<T> implements CallResult<T> {

    private CacheRequest<T> request;
    private final boolean fromCache;
    private final Headers networkResponse;
    private final T data;
    private final long elapsedMillis;
    private Exception exception;

    public RequestResult(CacheRequest<T> request,
                         boolean fromCache,
                         Headers networkResponse,
                         T data,
                         long elapsedMillis,
                         Exception exception) {
        this.request = request;
        this.fromCache = fromCache;
        this.networkResponse = networkResponse;
        this.data = data;
        this.elapsedMillis = elapsedMillis;
        this.exception = exception;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public boolean isSuccessful() {
        // Success only means no exception was recorded. The dispatcher stores network,
        // missing-cache and parse errors here, so data is null on failure, and on success only
        // when parsing returned null.
        return exception == null;
    }

    public Headers getNetworkResponse() {
        return networkResponse;
    }

    @Override
    public T get() {
        return data;
    }

    /**
     * Writes one "key: value" line per header value, or a bare value line when the key is null,
     * followed by the data's toString. With no headers and null data the string is empty.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Headers header = getNetworkResponse();
        if (header != null) {
            Set<String> keys = header.keySet();
            for (String key : keys) {
                List<String> values = header.getValues(key);
                for (String value : values) {
                    if (key != null) {
                        builder.append(key).append(": ");
                    }
                    builder.append(value).append("\n");
                }
            }
        }
        Object data = this.get();
        if (data != null) {
            builder.append(data.toString());
        }
        return builder.toString();
    }
}
