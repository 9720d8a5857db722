package stubs.pbx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubs.host.HostNetwork;

/**
 * Stand-in for the PBX's web API over HTTPS, at the PBX's address (server.local_ip and port of
 * pbx.json: 127.0.0.1:8111; when another run on this machine holds that port, a free one, which
 * the library's addresses then carry): an OkHttp MockWebServer with a certificate for that address
 * that the host trusts ({@link HostNetwork}). Message files: POST /api/{version}/message/file/
 * (multipart, field "file") stores the file for real (a folder of this run) and answers
 * {errcode, files:[{id, name, size, type}]}; GET and HEAD /api/{version}/message/file/{id} read it
 * back (404 for an unknown id). Voicemails and recordings: GET /api/{version}/voicemail/file/{msg_id}
 * and /recording/file/{id} serve the logged-in extension's audio (the address
 * AppSdk.getRecordingUrlBlock gives). Every request carries the session's access_token (401 without the
 * logged-in account's). Started with the app (AppSdk.startEventListener), so every run has it.
 */
public final class PbxWeb {
    private static MockWebServer server;
    private static File folder;

    private PbxWeb() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        JSONObject s = Pbx.server();
        try {
            folder = Files.createTempDirectory("pbx-message-files").toFile();
            InetAddress at = InetAddress.getByName(s.getString("local_ip"));
            MockWebServer w = server();
            try {
                w.start(at, s.getIntValue("port"));
            } catch (IOException taken) {
                w = server(); // a server starts once: a new one for a free port
                w.start(at, 0);
            }
            server = w;
        } catch (IOException e) {
            throw new IllegalStateException("the PBX's web API did not start", e);
        }
    }

    private static MockWebServer server() {
        JSONObject s = Pbx.server();
        MockWebServer w = new MockWebServer();
        w.useHttps(HostNetwork.serverCertificates(s.getString("local_ip"), "localhost").sslSocketFactory(), false);
        w.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        return w;
    }

    /** The port the PBX's web API answers at. */
    static int port() {
        start();
        return server.getPort();
    }

    /** The session token of the logged-in account, as the login result hands it out. */
    static String accessToken() {
        JSONObject a = Pbx.account;
        return a == null ? null : "at" + a.getString("username") + Pbx.server().getString("sn");
    }

    static MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String token = url.queryParameter("access_token");
        String prefix = "/api/" + Pbx.server().getString("apiversion") + "/message/file/";
        boolean media = url.encodedPath().matches("/api/[^/]+/(voicemail|recording)/file/[^/]+");
        if (!url.encodedPath().startsWith(prefix) && !media) {
            return error(404, 404);
        }
        if (token == null || !Objects.equals(token, accessToken())) {
            return error(401, 401);
        }
        if (media) {
            return media(request, url.encodedPath());
        }
        String id = url.encodedPath().substring(prefix.length());
        synchronized (Pbx.class) {
            if ("POST".equals(request.getMethod()) && id.isEmpty()) {
                return upload(request);
            }
            JSONObject f = Pbx.find("message_files", "id", id);
            if (f == null || !new File(f.getString("path")).exists()) {
                return error(404, 404);
            }
            File file = new File(f.getString("path"));
            MockResponse r = new MockResponse()
                    .setHeader("Content-Type", f.getString("type"))
                    .setHeader("Content-Disposition", "attachment; filename=\"" + f.getString("name") + "\"");
            if ("HEAD".equals(request.getMethod())) {
                return r.setHeader("Content-Length", file.length());
            }
            if (!"GET".equals(request.getMethod())) {
                return error(405, 405);
            }
            try {
                return r.setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                return error(500, 500);
            }
        }
    }

    /**
     * The path of the logged-in extension's voicemail ("voicemail", by msg_id) or recording
     * ("p_recording", by id) on this server; null for an unknown one or another extension's.
     */
    static String mediaPath(String kind, String id) {
        synchronized (Pbx.class) {
            if (Pbx.account == null || mediaRecord(kind, id) == null) {
                return null;
            }
            return "/api/" + Pbx.server().getString("apiversion") + "/"
                    + ("voicemail".equals(kind) ? "voicemail" : "recording") + "/file/" + id;
        }
    }

    private static JSONObject mediaRecord(String kind, String id) {
        JSONObject r = "voicemail".equals(kind) ? Pbx.find("voicemails", "msg_id", id)
                : "p_recording".equals(kind) ? Pbx.find("recordings", "id", id)
                : null;
        return r != null && Pbx.myNumber().equals(r.getString("ext")) ? r : null;
    }

    /**
     * GET (or HEAD) of a voicemail's or a recording's audio: a WAV file of the record's size and
     * duration (8 kHz, 8-bit mono); "Range: bytes=N-" is answered with the rest from N (206).
     */
    static MockResponse media(RecordedRequest request, String path) {
        String[] part = path.split("/");
        JSONObject r;
        synchronized (Pbx.class) {
            r = mediaRecord("voicemail".equals(part[3]) ? "voicemail" : "p_recording", part[5]);
        }
        if (r == null) {
            return error(404, 404);
        }
        byte[] wav = wav(r.getIntValue("size"), r.getIntValue("duration"));
        long from = 0;
        String range = request.getHeader("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= wav.length) {
                return error(416, 416);
            }
        }
        MockResponse answer = new MockResponse().setHeader("Content-Type", "audio/x-wav").setHeader("Accept-Ranges", "bytes");
        if (from > 0) {
            answer.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
        }
        if ("HEAD".equals(request.getMethod())) {
            return answer.setHeader("Content-Length", wav.length - from);
        }
        if (!"GET".equals(request.getMethod())) {
            return error(405, 405);
        }
        return answer.setBody(new Buffer().write(wav, (int) from, wav.length - (int) from));
    }

    /** A WAV file of size bytes in all: a 44-byte header, then a 440 Hz tone at 8000 samples a second. */
    static byte[] wav(int size, int seconds) {
        int data = Math.max(0, size - 44);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        for (int i = 0; i < data; i++) {
            b.put((byte) (128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / 8000.0))));
        }
        return b.array();
    }

    /** One multipart upload: the part named "file" is stored under a new id. */
    static MockResponse upload(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return error(400, 400);
        }
        String boundary = type.substring(b + "boundary=".length()).replace("\"", "");
        byte[] body = request.getBody().readByteArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JSONArray files = new JSONArray();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? body.length : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = param(head, "filename");
            if ("file".equals(param(head, " name")) && name != null) {
                String mime = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        mime = line.substring("content-type:".length()).trim();
                    }
                }
                String id = "f" + Pbx.newId();
                File file = new File(folder, id);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                try {
                    Files.write(file.toPath(), content);
                } catch (IOException e) {
                    return error(500, 500);
                }
                JSONObject f = new JSONObject();
                f.put("id", id);
                f.put("name", name);
                f.put("size", (long) content.length);
                f.put("type", mime);
                JSONObject kept = (JSONObject) f.clone();
                kept.put("path", file.getPath());
                kept.put("ext", Pbx.myNumber());
                Pbx.list("message_files").add(kept);
                files.add(f);
            }
            at = indexOf(body, delimiter, next + 2);
        }
        if (files.isEmpty()) {
            return error(400, 400);
        }
        JSONObject r = Pbx.ok();
        r.put("files", files);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(r.toJSONString());
    }

    static String param(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 2;
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static MockResponse error(int http, int errcode) {
        JSONObject r = new JSONObject();
        r.put("errcode", errcode);
        return new MockResponse().setResponseCode(http).setHeader("Content-Type", "application/json").setBody(r.toJSONString());
    }
}
