package com.yanzhenjie.nohttp.error;

/**
 * Stand-in for NoHttp's com.yanzhenjie.nohttp.error.NotFoundCacheError (the nohttp artifact is not
 * served here): the error a request gets when it may only read the cache and nothing is cached.
 */
public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
