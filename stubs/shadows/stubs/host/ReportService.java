// Stand-in for the maker's bug-report service that BugReportUploader asks for an upload token (STS)
// before it puts the report into object storage: an HTTPS server (OkHttp's MockWebServer) on this
// machine, reached under the names the code calls (its host name, and its fixed test address) by
// the routes of HostNetwork, a setting of the run. POST /api/v1/oss/auth with the report's JSON
// (fileName, sign, ...) issues a fresh token for one object of the bucket, kept in issued();
// POST /api/v1/oss/callback records the stored object. A request without fileName or sign is
// refused (400, success false).
package stubs.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class ReportService {
    /** The names BugReportUploader sends its requests to: its host (https) and its test address (http). */
    static final String HTTPS_HOST = "reports.example", HTTP_HOST = "203.0.113.10";
    private static MockWebServer secure, plain;
    private static final List<JSONObject> issued = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> stored = new CopyOnWriteArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private ReportService() {
    }

    /** Starts the service once per run and points its names at it. */
    public static synchronized void start() {
        if (secure != null) {
            return;
        }
        // through the route a client comes as through a proxy: CONNECT, then TLS, for https
        secure = server(true);
        secure.useHttps(HostNetwork.serverCertificates(HTTPS_HOST).sslSocketFactory(), true);
        plain = server(false);
        try {
            secure.start(InetAddress.getByName("127.0.0.1"), 0);
            plain.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("report service did not start", e);
        }
        HostNetwork.route(HTTPS_HOST, new InetSocketAddress("127.0.0.1", secure.getPort()));
        HostNetwork.route(HTTP_HOST, new InetSocketAddress("127.0.0.1", plain.getPort()));
    }

    private static MockWebServer server(boolean tunnel) {
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                // what the server expects next on a new connection: the tunnel's CONNECT
                return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
            }
        });
        return s;
    }

    /** The tokens issued so far, with the report they were asked for. */
    public static List<JSONObject> issued() {
        return issued;
    }

    static MockResponse answer(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        // through a proxy the request line carries the whole address (absolute form)
        String target = request.getRequestLine().split(" ")[1];
        String path = target.startsWith("/") ? target : java.net.URI.create(target).getPath();
        JSONObject body;
        try {
            body = JSON.parseObject(request.getBody().readUtf8());
        } catch (RuntimeException e) {
            body = null;
        }
        JSONObject r = new JSONObject();
        if (path.endsWith("/api/v1/oss/auth") && "POST".equals(request.getMethod())) {
            if (body == null || body.getString("fileName") == null || body.getString("sign") == null) {
                r.put("success", false);
                r.put("code", 400);
                return json(400, r);
            }
            JSONObject token = new JSONObject();
            token.put("endpoint", "https://oss.reports.example");
            token.put("bucket", "bug-reports");
            token.put("object", "reports/" + body.getString("sign") + "/" + body.getString("fileName"));
            token.put("accessKeyId", "STS." + Long.toHexString(random.nextLong()));
            token.put("accessKeySecret", UUID.randomUUID().toString());
            token.put("securityToken", UUID.randomUUID().toString() + UUID.randomUUID());
            token.put("expiration", System.currentTimeMillis() / 1000 + 3600);
            JSONObject record = new JSONObject();
            record.put("request", body);
            record.put("token", token);
            issued.add(record);
            r.put("success", true);
            r.put("code", 0);
            r.put("response", token);
            return json(200, r);
        }
        if (path.endsWith("/api/v1/oss/callback") && "POST".equals(request.getMethod()) && body != null) {
            stored.add(body);
            r.put("success", true);
            r.put("code", 0);
            return json(200, r);
        }
        r.put("success", false);
        r.put("code", 404);
        return json(404, r);
    }

    static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }
}
