package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Volley's com.android.volley.Request: an HTTP request (method, url, headers, body,
 * retry policy) whose response bytes a subclass parses and delivers to its listener.
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Extra headers sent with the request; none by default. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The request body, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/octet-stream";
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Turns the body of a 2xx response into the result; throws when it can't. */
    protected abstract T parseNetworkResponse(byte[] data, String charset) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        return (method == 0 ? "GET " : method == 1 ? "POST " : "method " + method + " ") + url;
    }
}
