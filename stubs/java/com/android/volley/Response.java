package com.android.volley;

/**
 * Stand-in for Volley's com.android.volley.Response (com.android.volley:volley): only the two
 * callback interfaces the app passes to its requests. (The real Volley links against
 * org.apache.http, which android-all 15 lacks.)
 */
public class Response<T> {

    /** Receives the parsed response on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives a failed request's error on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
