// Stand-in for Microsoft Graph (graph.microsoft.com), the directory that AadLoginManager asks, with
// the token MSAL issued, for the organisation's application registrations: an HTTPS server (OkHttp's
// MockWebServer) on this machine, reached under Graph's host name by the routes of HostNetwork, a
// setting of the run. GET /v1.0/applications answers {"value": [...]} with the registrations of the
// tenant (entra_applications in pbx.json: each with its web.redirectUris); a request without a
// bearer token is refused (401), as Graph refuses it; any other request is not found (404).
package stubs.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class GraphService {
    static final String HOST = "graph.microsoft.com";
    private static MockWebServer server;

    private GraphService() {
    }

    /** Starts the service once per run and points Graph's name at it. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                // through the route a client comes as through a proxy: CONNECT, then TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        s.useHttps(HostNetwork.serverCertificates(HOST).sslSocketFactory(), true);
        try {
            s.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the Graph stand-in did not start", e);
        }
        server = s;
        HostNetwork.route(HOST, new InetSocketAddress("127.0.0.1", s.getPort()));
    }

    /** The tenant's application registrations (pbx.json's entra_applications). */
    static JSONArray applications() {
        try (InputStream in = GraphService.class.getClassLoader().getResourceAsStream("pbx.json")) {
            JSONArray apps = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("entra_applications");
            return apps == null ? new JSONArray() : apps;
        } catch (IOException e) {
            throw new IllegalStateException("pbx.json not on the test class path", e);
        }
    }

    static MockResponse answer(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String target = request.getRequestLine().split(" ")[1];
        String path = target.startsWith("/") ? target : java.net.URI.create(target).getPath();
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            return new MockResponse().setResponseCode(401);
        }
        if ("GET".equals(request.getMethod()) && "/v1.0/applications".equals(path)) {
            JSONObject r = new JSONObject();
            r.put("value", applications());
            return json(200, r);
        }
        return new MockResponse().setResponseCode(404);
    }

    static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toJSONString());
    }
}
