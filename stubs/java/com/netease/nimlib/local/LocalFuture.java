package com.netease.nimlib.local;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A future that is completed by the store; its callback runs on the main thread. */
public class LocalFuture<T> implements InvocationFuture<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean done;
    private int code;
    private T result;
    private Throwable exception;
    private RequestCallback<T> callback;

    public static <T> LocalFuture<T> done(T result) {
        LocalFuture<T> f = new LocalFuture<>();
        f.succeed(result);
        return f;
    }

    /** Success with result, or failure with code when result is null. */
    public static <T> LocalFuture<T> of(T result, int failCode) {
        LocalFuture<T> f = new LocalFuture<>();
        if (result == null) {
            f.fail(failCode);
        } else {
            f.succeed(result);
        }
        return f;
    }

    public synchronized void succeed(T result) {
        complete(200, result, null);
    }

    public synchronized void fail(int code) {
        complete(code, null, null);
    }

    public synchronized void complete(int code, T result, Throwable exception) {
        if (done) {
            return;
        }
        this.done = true;
        this.code = code;
        this.result = result;
        this.exception = exception;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> cb = callback;
        if (!done || cb == null) {
            return;
        }
        callback = null;
        final int c = code;
        final T r = result;
        final Throwable e = exception;
        MAIN.post(() -> {
            if (e != null) {
                cb.onException(e);
            } else if (c == 200) {
                cb.onSuccess(r);
            } else {
                cb.onFailed(c);
            }
        });
    }
}
