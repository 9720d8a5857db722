/*
 * Sends each request straight to the server, with no response cache and no start() step. Volley's
 * queue checks its cache first and handles nothing until it is started.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Volley's com.android.volley.RequestQueue: each added request runs on the queue's
 * network thread over HttpURLConnection (retrying timeouts per its retry policy), and its result
 * or error is delivered on the main thread.
 */
public class RequestQueue {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * A single network thread runs the requests one at a time, where Volley's default queue uses
     * four network dispatchers.
     */
    public <T> Request<T> add(Request<T> request) {
        network.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(Request<T> request) {
        while (true) {
            try {
                byte[] data;
                String charset;
                int status;
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                try {
                    int timeout = request.getRetryPolicy().getCurrentTimeout();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod(METHODS[request.getMethod()]);
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    byte[] body = request.getBody();
                    if (body != null && request.getMethod() != 0) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", request.getBodyContentType());
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    data = in == null ? new byte[0] : readAll(in);
                    charset = charsetOf(connection.getContentType());
                } finally {
                    connection.disconnect();
                }
                if (status < 200 || status > 299) {
                    deliverError(request, new VolleyError("HTTP " + status, status, null));
                    return;
                }
                T result;
                try {
                    result = request.parseNetworkResponse(data, charset);
                } catch (Exception e) {
                    deliverError(request, new VolleyError("parse error", status, e));
                    return;
                }
                main.post(() -> request.deliverResponse(result));
                return;
            } catch (SocketTimeoutException e) {
                if (!request.getRetryPolicy().retry()) {
                    deliverError(request, new VolleyError("timeout", 0, e));
                    return;
                }
            } catch (IOException | RuntimeException e) {
                deliverError(request, new VolleyError(String.valueOf(e.getMessage()), 0, e));
                return;
            }
        }
    }

    private void deliverError(Request<?> request, VolleyError error) {
        main.post(() -> request.deliverError(error));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8);
                }
            }
        }
        // A response with no charset parameter is decoded as UTF-8 here. Volley's HttpHeaderParser
        // falls back to ISO-8859-1.
        return "UTF-8";
    }
}
