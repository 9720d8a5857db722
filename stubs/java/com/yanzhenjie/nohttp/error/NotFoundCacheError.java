package com.yanzhenjie.nohttp.error;

/**
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.error.NotFoundCacheError (com.yanzhenjie.nohttp,
 * not served here): the error a request reports when its cache mode asks for the cache only and no
 * cached entry exists (app.http.RequestDispatcher).
 */
public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
