package com.hihonor.push.sdk;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushCallback (com.hihonor.mcs:push, not
 * served here): the answer to an asynchronous push client request.
 */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
