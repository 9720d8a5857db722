/*
 * Async contract: a string result, an error message with code, and completion.
 */
package com.jaltalin.linkus.libs.base;

public interface ResultCallback<T> {
    void onResult(String res);
    void onError(String errMsg, int errorCode);

    void onComplete();
}
