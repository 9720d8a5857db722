package app.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp client (one connection pool and dispatcher for the app's own calls),
 * made directly or through its builder.
 */
public class HttpClient {
    private final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient());
    }

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    /** Builds an HttpClient whose calls time out after 30 seconds of connecting or reading. */
    public static class HttpClientBuilder {
        public HttpClient build() {
            return new HttpClient(new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build());
        }
    }
}
