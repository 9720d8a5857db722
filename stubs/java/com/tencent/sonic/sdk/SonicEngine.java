package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic's SonicEngine (com.tencent.sonic.sdk): the one engine that makes page
 * sessions.
 */
public class SonicEngine {
    private static SonicEngine instance;

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    /** A session for this page URL; it starts fetching the page at once when local server is on. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        SonicSession session = new SonicSession(url, config);
        if (config.supportLocalServer) {
            session.startPreload();
        }
        return session;
    }
}
