package app.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: address, method, headers, and either a body text or parameters (sent in the
 * query of a GET, as a form otherwise). T is the request's own type, which add returns.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T extends Request> {
    private final String url;
    private final HttpMethod method;
    private final Headers headers = new Headers();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String body;

    public Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public T addHeader(String name, String value) {
        headers.put(name, value);
        return (T) this;
    }

    /** Adds a parameter. */
    public T add(String name, String value) {
        params.put(name, value);
        return (T) this;
    }

    /** Sends this text as the body (its type from the Content-Type header). */
    public T setBody(String body) {
        this.body = body;
        return (T) this;
    }
}
