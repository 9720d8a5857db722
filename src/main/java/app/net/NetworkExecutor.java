/*
 * Turns a Request into an OkHttp request, sends it on the calling thread and wraps the outcome in
 * an ExecutionResult. Headers come from the config defaults, then the request's own. A GET puts
 * the parameters in the query; otherwise the body text, or else the parameters as a form, are
 * posted. A call that fails with an IOException is tried up to retryCount more times.
 */
package app.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests with OkHttp under a NetworkConfig: its timeouts, its default headers, and up to
 * retryCount more tries of a request that failed with an I/O error.
 */
public class NetworkExecutor {
    private final NetworkConfig config;
    private final OkHttpClient client;

    public NetworkExecutor(NetworkConfig config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The response's headers and open body; the caller closes the body (IoUtils.close). */
    public ExecutionResult execute(Request<?> request) {
        okhttp3.Request httpRequest;
        try {
            httpRequest = build(request);
        } catch (IllegalArgumentException e) {
            // HttpUrl.get throws IllegalArgumentException for a malformed address; this returns at
            // once, with empty headers and no stream, and is never retried.
            return new ExecutionResult(new Headers(), null, e);
        }
        IOException error = null;
        // Runs retryCount + 1 times: with retryCount 2, tries are i = 0, 1, 2. Only an IOException
        // leads to another try; a status such as 500 returns at once.
        for (int i = 0; i <= config.retryCount; i++) {
            try {
                Response response = client.newCall(httpRequest).execute();
                Headers headers = new Headers();
                for (String name : response.headers().names()) {
                    // Repeated headers, such as two Set-Cookie lines, become one entry "a, b",
                    // which Headers.getValues returns as a single value.
                    headers.put(name, String.join(", ", response.headers(name)));
                }
                // Added after the real headers so Headers.getResponseCode can read the status.
                headers.put("ResponseCode", String.valueOf(response.code()));
                return new ExecutionResult(headers, response.body() == null ? null : response.body().byteStream(), null);
            } catch (IOException e) {
                error = e;
            }
        }
        // Holds the last try's exception; with a negative retryCount the loop never runs and it
        // stays null.
        return new ExecutionResult(new Headers(), null, error);
    }

    private okhttp3.Request build(Request<?> request) {
        HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : config.defaults.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // header replaces any earlier value of the same name, so a request's own header wins over
        // a default.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == HttpMethod.GET) {
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.get();
        } else {
            RequestBody body;
            if (request.getBody() != null) {
                String type = request.getHeaders().getContentType();
                // A body sent without a Content-Type header goes out as UTF-8 plain text.
                body = RequestBody.create(MediaType.parse(type == null ? "text/plain; charset=utf-8" : type), request.getBody());
            } else {
                // With no body text, the parameters become form fields; an empty map posts an
                // empty form.
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            }
            builder.post(body);
        }
        return builder.url(url.build()).build();
    }
}
