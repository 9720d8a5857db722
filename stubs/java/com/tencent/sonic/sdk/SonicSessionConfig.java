package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic's SonicSessionConfig (com.tencent.sonic.sdk): how a session serves its
 * page. With local server support the session fetches the page itself, in parallel with the
 * WebView starting up, and hands it to the WebView's request for it.
 */
public class SonicSessionConfig {
    final boolean supportLocalServer;

    private SonicSessionConfig(boolean supportLocalServer) {
        this.supportLocalServer = supportLocalServer;
    }

    public static class Builder {
        private boolean supportLocalServer;

        public Builder setSupportLocalServer(boolean supportLocalServer) {
            this.supportLocalServer = supportLocalServer;
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig(supportLocalServer);
        }
    }
}
