package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * Stand-in for the Aliyun OSS Android SDK's
 * com.alibaba.sdk.android.oss.callback.OSSCompletedCallback (com.aliyun.dpa:oss-android-sdk): told,
 * on a worker thread, how an asynchronous request ended. On failure one of the two exceptions is
 * set.
 */
public interface OSSCompletedCallback<T1, T2> {

    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
