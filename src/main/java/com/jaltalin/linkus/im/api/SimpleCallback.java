package com.jaltalin.linkus.im.api;

/** The result of a fetch: success, the data and the code (200 on success). */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
