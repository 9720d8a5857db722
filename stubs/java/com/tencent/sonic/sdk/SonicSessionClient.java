package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for VasSonic's SonicSessionClient (com.tencent.sonic.sdk): the WebView side of a
 * session. The session asks it to load the page; the app's WebViewClient passes it page-finished
 * events and resource requests, which it forwards to the session.
 */
public abstract class SonicSessionClient {
    protected SonicSession session;

    public void bindSession(SonicSession session) {
        this.session = session;
    }

    public SonicSession getSession() {
        return session;
    }

    /** Forwards the WebView's page-finished event to the session. */
    public void pageFinish(String url) {
        if (session != null) {
            session.onClientPageFinished(url);
        }
    }

    /** The session's response for this request (a WebResourceResponse), or null to fetch it normally. */
    public Object requestResource(String url) {
        return session == null ? null : session.onClientRequestResource(url);
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl, HashMap<String, String> headers);
}
