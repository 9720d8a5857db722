package com.tencent.sonic.sdk;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for VasSonic's SonicSession (com.tencent.sonic.sdk): one page load. With local server
 * support it fetches the page on its own thread as soon as it is made; when the client is ready
 * the session asks it to load the URL, and the WebView's request for that URL is answered from
 * the fetched page (waiting for it if still in flight). A failed fetch leaves the WebView to load
 * the page itself.
 */
public class SonicSession {
    private final String url;
    private final SonicSessionConfig config;
    private final CountDownLatch preloaded = new CountDownLatch(1);
    private volatile byte[] pageData;
    private volatile String mimeType = "text/html";
    private volatile String encoding = "utf-8";
    private volatile boolean pageServed;
    private volatile boolean destroyed;
    private SonicSessionClient client;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    void startPreload() {
        Thread thread = new Thread(this::preload, "SonicSession");
        thread.setDaemon(true);
        thread.start();
    }

    private void preload() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String contentType = connection.getContentType();
                    if (contentType != null) {
                        String[] parts = contentType.split(";");
                        mimeType = parts[0].trim();
                        for (String part : parts) {
                            String p = part.trim();
                            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                                encoding = p.substring(8);
                            }
                        }
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1 && !destroyed) {
                            out.write(buffer, 0, n);
                        }
                        if (!destroyed) {
                            pageData = out.toByteArray();
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception ignored) {
            // the WebView then loads the page itself
        } finally {
            preloaded.countDown();
        }
    }

    /** Connects the WebView side; false when the session is gone or already has a client. */
    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || this.client != null) {
            return false;
        }
        this.client = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    /** The client is ready: it is asked to load the page. */
    public void onClientReady() {
        if (!destroyed && client != null) {
            client.loadUrl(url, null);
        }
    }

    public void onClientPageFinished(String url) {
    }

    /** The fetched page for the session's own URL, once; null for anything else. */
    public Object onClientRequestResource(String requestUrl) {
        if (destroyed || pageServed || !config.supportLocalServer || !url.equals(requestUrl)) {
            return null;
        }
        try {
            preloaded.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        byte[] data = pageData;
        if (data == null) {
            return null;
        }
        pageServed = true;
        return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
    }

    public void destroy() {
        destroyed = true;
        client = null;
        pageData = null;
    }
}
