// Stand-in for the maker's update service that the app asks for its latest release (the address
// AppSdk.getUpdateApkUrl hands out): a plain HTTP server (OkHttp's MockWebServer) on this machine,
// started with the app. GET /linkus/android/latest.json answers {success, code, response:{version,
// content, url}}: the release published for this run, by default the version this build carries
// (so no update is offered). publish(version, notes) puts out a newer one; reset() takes it back.
package stubs.host;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class UpdateService {
    static final String PATH = "/linkus/android/latest.json";
    private static MockWebServer server;
    private static volatile String builtVersion = "";
    private static volatile JSONObject published;

    private UpdateService() {
    }

    /** Starts the service once per run; the version of the app's build is the release until one is published. */
    public static synchronized void start(String appVersion) {
        builtVersion = appVersion == null ? "" : appVersion;
        if (server != null) {
            return;
        }
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        try {
            s.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("update service did not start", e);
        }
        server = s;
    }

    /** Where the app asks for the latest release. */
    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getPort() + PATH;
    }

    /** Puts out a release: the version, its notes, and where the store lists it. */
    public static void publish(String version, String notes) {
        JSONObject r = new JSONObject();
        r.put("version", version);
        r.put("content", notes);
        r.put("url", "https://play.google.com/store/apps/details?id=com.daren.ring");
        published = r;
    }

    public static void reset() {
        published = null;
    }

    static MockResponse answer(RecordedRequest request) {
        JSONObject body = new JSONObject();
        if (!"GET".equals(request.getMethod()) || request.getPath() == null || !request.getPath().startsWith(PATH)) {
            body.put("success", false);
            body.put("code", 404);
            return new MockResponse().setResponseCode(404).setBody(body.toJSONString());
        }
        JSONObject release = published;
        if (release == null) {
            release = new JSONObject();
            release.put("version", builtVersion);
            release.put("content", "");
            release.put("url", "");
        }
        body.put("success", true);
        body.put("code", 0);
        body.put("response", release);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }
}
