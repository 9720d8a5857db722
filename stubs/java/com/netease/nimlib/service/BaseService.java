package com.netease.nimlib.service;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.LocalFuture;

/**
 * Base of the SDK services: a service method answers its caller through request(); the proxy that NIMClient.getService
 * puts in front of the service opens a request (begin) before the call and returns its future (end) after it.
 */
public class BaseService {
    private static final ThreadLocal<LocalFuture<Object>> CURRENT = new ThreadLocal<>();

    public static void begin() {
        CURRENT.set(new LocalFuture<>());
    }

    public static LocalFuture<Object> end() {
        LocalFuture<Object> f = CURRENT.get();
        CURRENT.remove();
        return f;
    }

    protected Request request() {
        LocalFuture<Object> f = CURRENT.get();
        return new Request(f);
    }

    /** The answer being built: a code (200 unless set), and a result. */
    public static class Request {
        private final LocalFuture<Object> future;
        private int code = 200;
        private Object result;

        Request(LocalFuture<Object> future) {
            this.future = future;
        }

        public Request code(int code) {
            this.code = code;
            return this;
        }

        public Request result(Object result) {
            this.result = result;
            return this;
        }

        public Request data(Object data) {
            this.result = data;
            return this;
        }

        public void send() {
            if (future != null) {
                future.complete(code, code == 200 ? result : null, null);
            }
        }
    }
}
