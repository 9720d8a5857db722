package stubs.pbx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the PBX behind the closed native library (libappSdk + pjsip) that
 * com.jaltalin.linkus.jni.AppSdk, AppSdk2 and AppSdk3 talk to. One small in-memory PBX, loaded
 * from pbx.json (stubs/pbx.json, on the test class path); the shadows in this package answer each
 * native from it, and it raises the library's callbacks (AppSdk.do*, AppSdk2.do*, AppSdk3.do*) the
 * way the library does through JNI: by calling the static Java methods by name.
 *
 * Entry points for the PBX side: {@link #incomingCall} (from a door station of the data's
 * {@code door_stations}: a video call with its preview), {@link #pushCall}, {@link #newMessage},
 * {@link #newVoicemail}, {@link #farEndHangsUp}, {@link #changePermission} (an administrator changes
 * a menu or operation permission),
 * {@link #deviceCall} (a call answered on another device of the logged-in extension, the data's
 * {@code devices}, which the app may pull; the app flips its calls to those devices);
 * {@link #changePresence} (another extension's user changes presence), {@link #switchOrganization}
 * (an administrator turns the department tree on or off);
 * {@link #lastMailedCode} reads the codes it mails, {@link #state} reads a copy of the state,
 * {@link #reset} reloads it. Its web side (HTTPS at its address: message files) is {@link PbxWeb}.
 */
public final class Pbx {
    static JSONObject d;                 // the PBX state (pbx.json), changed in place for the run
    static Object listener;              // the context handed to AppSdk.startEventListener
    static JSONObject account;           // the account logged in, null when logged out or its connection is lost
    static JSONObject lost;              // the account whose connection was lost: still the extension the PBX pushes to
    static String cachedUser, cachedPwd; // credentials the library keeps for cache logins
    static String cachedMode;            // and the login mode (lcs or custom) they were given for
    static boolean registered;
    static final Map<String, Integer> failures = new HashMap<>();
    static final Map<String, Long> lockedUntil = new HashMap<>();
    static final Map<Integer, JSONObject> calls = new HashMap<>();
    static JSONObject pendingPushCall;   // an INVITE waiting for the woken client to register
    static int nextCallId = 0, nextId = 1000;
    static volatile int epoch;           // events scheduled before dropEvents moved it on are not raised
    static volatile boolean closed;      // from dropEvents to the next reset no event is scheduled
    static long clockBase = clockBase(); // the host's time less Robolectric's at the last reset
    static final ScheduledExecutorService ev = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pbx-events");
        t.setDaemon(true);
        return t;
    });

    private Pbx() {
    }

    static synchronized JSONObject data() {
        if (d == null) {
            try (InputStream in = Pbx.class.getClassLoader().getResourceAsStream("pbx.json")) {
                d = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubs/pbx.json not on the test class path", e);
            }
        }
        return d;
    }

    /**
     * Back to the PBX of pbx.json with nobody logged in and no calls. The state lives in static
     * fields that outlast one Robolectric test (the sandbox is reused), so a test that needs a
     * known PBX calls this first.
     */
    public static synchronized void reset() {
        d = null;
        clockBase = clockBase();
        account = null;
        lost = null;
        cachedUser = null;
        cachedMode = null;
        cachedPwd = null;
        registered = false;
        firebaseTold = false;
        failures.clear();
        lockedUntil.clear();
        calls.clear();
        pendingPushCall = null;
        closed = false;
        ShadowAppSdk2.localRecord = false;
        stubs.host.UpdateService.reset();
    }

    /** A copy of the whole PBX state as an administrator would read it (accounts, extensions, server settings). */
    public static synchronized JSONObject state() {
        return JSON.parseObject(data().toJSONString());
    }

    static JSONObject server() {
        return data().getJSONObject("server");
    }

    public static JSONArray list(String name) {
        return data().getJSONArray(name);
    }

    static JSONObject find(String list, String key, Object value) {
        for (Object o : list(list)) {
            JSONObject j = (JSONObject) o;
            if (Objects.equals(String.valueOf(j.get(key)), String.valueOf(value))) {
                return j;
            }
        }
        return null;
    }

    static synchronized int newId() {
        return ++nextId;
    }

    /**
     * The PBX's time (seconds): the date at its last reset, then Robolectric's clock, which runs as
     * a test lets time pass (a run that never set that clock to the date still reads the date); it
     * never falls behind the host's clock, which the app checks the PBX's times against.
     */
    static long now() {
        long lag = System.currentTimeMillis() - (clockBase + org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        if (lag > 0) {
            clockBase += lag;
        }
        return (clockBase + org.robolectric.shadows.ShadowSystem.currentTimeMillis()) / 1000;
    }

    private static long clockBase() {
        return System.currentTimeMillis() - org.robolectric.shadows.ShadowSystem.currentTimeMillis();
    }

    // ---------------------------------------------------------------- callbacks (the JNI side)

    /** Calls the static Java method cls.method the way the library calls back through JNI. */
    static void raise(String cls, String method, Object... args) {
        try {
            Class<?> c = Class.forName("com.jaltalin.linkus.jni." + cls, true, Pbx.class.getClassLoader());
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(null, args);
                    return;
                }
            }
            throw new NoSuchMethodException(cls + "." + method);
        } catch (Exception e) {
            throw new IllegalStateException("callback " + cls + "." + method + " failed", e);
        }
    }

    static void later(long ms, Runnable r) {
        int of = epoch;
        if (closed) {
            return;
        }
        ev.schedule(() -> {
            if (of != epoch) {
                return;
            }
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /**
     * After a test: drops the events not yet raised, schedules none until the next {@link #reset},
     * and waits for one being raised, so none reaches the app of the next test.
     */
    public static void dropEvents() throws InterruptedException {
        closed = true;
        epoch++;
        java.util.concurrent.CountDownLatch raised = new java.util.concurrent.CountDownLatch(1);
        ev.execute(raised::countDown);
        raised.await();
    }

    /**
     * The PBX ends the logged-in session: the account logged in elsewhere (doUserRelogin), its
     * login mode, e-mail or password was changed (doLoginModeChanged, doLoginEmailChanged,
     * doUserPasswordChanged), its permission withdrawn (doNoLoginPermission) or the extension
     * locked (doExtensionLock). The session is dropped and the library raises that callback.
     */
    public static void endSession(String callback) {
        Object ctx = listener;
        logout();
        if (ctx != null) {
            later(0, () -> raise("AppSdk", callback, ctx));
        }
    }

    /**
     * The client's connection is lost (the PBX restarts, the phone's address is gone): the
     * session and the SIP registration are dropped, and the library raises doConnectInterrupted.
     * The credentials it keeps stay, so a cache login brings the session back; the extension stays
     * the one the PBX pushes calls to and records them for.
     */
    public static void loseConnection() {
        Object ctx = listener;
        synchronized (Pbx.class) {
            JSONObject a = account != null ? account : lost;
            logout();
            lost = a;
        }
        if (ctx != null) {
            later(0, () -> raise("AppSdk", "doConnectInterrupted", ctx));
        }
    }

    /**
     * The PBX runs on its standby (disaster recovery, {@code on}) or on itself again: its general
     * configuration (operation 23) says "redundancy" 1 while on the standby, and a client logged in
     * is connected to the machine that now answers (doReconnectSuccess).
     */
    public static void runOnStandby(boolean on) {
        JSONObject a;
        synchronized (Pbx.class) {
            server().put("redundancy", on ? 1 : 0);
            a = account;
        }
        if (a != null) {
            connected(session(a, cachedMode));
        }
    }

    /**
     * The logged-in user signs in on another client of the PBX: {@code client} "window_pc" or
     * "mac_pc" (the desktop client; one at a time) or "web". The PBX records it on the account and
     * the library hands the client the login result that now says so (doReconnectSuccess).
     */
    public static void otherClientSignsIn(String client) {
        JSONObject a;
        synchronized (Pbx.class) {
            a = account;
            if (a == null) {
                return;
            }
            if ("web".equals(client)) {
                a.put("web_login", "yes");
            } else {
                a.put("pc_login", client);
            }
        }
        connected(session(a, cachedMode));
    }

    /** Whether a client of the logged-in account is registered (SIP) with the PBX. */
    public static synchronized boolean isRegistered() {
        return account != null && registered;
    }

    /** Builds a model the app declares (e.g. SipStatusModel) the way JNI does: fields by name. */
    static Object bean(String className, Object... kv) {
        try {
            Class<?> c = Class.forName(className, true, Pbx.class.getClassLoader());
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (int i = 0; i < kv.length; i += 2) {
                String name = (String) kv[i];
                Field f = null;
                for (Class<?> x = c; x != null && f == null; x = x.getSuperclass()) {
                    try {
                        f = x.getDeclaredField(name);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
                if (f == null) {
                    throw new NoSuchFieldException(className + "." + name);
                }
                f.setAccessible(true);
                f.set(o, kv[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    static ResultModel result(int code, Object object) {
        ResultModel r = new ResultModel();
        r.setCode(code);
        r.setObject(object);
        return r;
    }

    static JSONObject ok() {
        JSONObject j = new JSONObject();
        j.put("errcode", 0);
        return j;
    }

    // ---------------------------------------------------------------- session

    static JSONObject me() {
        return account == null ? null : find("extensions", "ext_id", account.get("ext_id"));
    }

    /** The number of the extension logged in, kept while its connection is lost (the PBX pushes and records for it). */
    static String myNumber() {
        JSONObject a = account != null ? account : lost;
        JSONObject e = a == null ? null : find("extensions", "ext_id", a.get("ext_id"));
        return e == null ? "" : e.getString("ext_num");
    }

    static JSONObject accountByName(String user) {
        for (Object o : list("accounts")) {
            JSONObject a = (JSONObject) o;
            if (Objects.equals(a.getString("username"), user) || Objects.equals(a.getString("email"), user)) {
                return a;
            }
        }
        return null;
    }

    static String loginResult(int ret, String errmsg) {
        JSONObject r = new JSONObject();
        r.put("ret", ret);
        r.put("errmsg", errmsg == null ? "" : errmsg);
        return r.toJSONString();
    }

    /** Is the PBX reachable at the address the client was given (custom mode) or its id (lcs)? */
    static boolean reaches(String mode, String localIp, int localPort, String publicIp, int publicPort, String pbxId) {
        JSONObject s = server();
        if ("lcs".equals(mode)) {
            return Objects.equals(s.getString("pbxidentify"), pbxId);
        }
        return (Objects.equals(s.getString("local_ip"), localIp) && s.getIntValue("port") == localPort)
                || (Objects.equals(s.getString("public_ip"), publicIp) && s.getIntValue("public_port") == publicPort);
    }

    /**
     * The password check of every login. 403 carries the attempts left, 407 the lock in
     * errmsg.block_second, 504 a login mode the account may not use, 409 a forced password change,
     * 423 a second factor (errmsg: the TfaVo JSON) and -1 an unreachable PBX.
     */
    static synchronized String login(String user, String pwd, String mode, String localIp, int localPort,
                                     String publicIp, int publicPort, String pbxId, String tfaCode, String tfaToken) {
        if (!reaches(mode, localIp, localPort, publicIp, publicPort, pbxId)) {
            return loginResult(-1, "");
        }
        JSONObject a = accountByName(user);
        if (a == null) {
            return loginResult(404, "");
        }
        String name = a.getString("username");
        Long until = lockedUntil.get(name);
        if (until != null && until > now()) {
            JSONObject e = new JSONObject();
            e.put("block_second", until - now());
            return loginResult(407, e.toJSONString());
        }
        if (!Objects.equals(a.getString("password"), pwd)) {
            int failed = failures.merge(name, 1, Integer::sum);
            int left = server().getIntValue("max_password_attempts") - failed;
            if (left <= 0) {
                failures.remove(name);
                int lock = server().getIntValue("lock_seconds");
                lockedUntil.put(name, now() + lock);
                JSONObject e = new JSONObject();
                e.put("block_second", lock);
                return loginResult(407, e.toJSONString());
            }
            JSONObject r = JSON.parseObject(loginResult(403, ""));
            r.put("pwderrtimes", left);
            return r.toJSONString();
        }
        failures.remove(name);
        JSONArray modes = a.getJSONArray("login_modes");
        if (modes != null && mode != null && !mode.isEmpty() && !modes.contains(mode)) {
            return loginResult(504, "");
        }
        if (a.getBooleanValue("tfa")) {
            if (tfaCode == null || tfaCode.isEmpty()) {
                String token = "tfa" + newId();
                a.put("tfa_token", token);
                sendCode(a, "tfa_code", "Your verification code");
                JSONObject tfa = new JSONObject();
                tfa.put("tfa_type", "email");
                tfa.put("email", a.getString("email"));
                tfa.put("tfa_token", token);
                tfa.put("block_second", 0);
                tfa.put("send_cooling_time", 60);
                return loginResult(423, tfa.toJSONString());
            }
            if (!Objects.equals(a.getString("tfa_code"), tfaCode) || !Objects.equals(a.getString("tfa_token"), tfaToken)) {
                JSONObject e = new JSONObject();
                e.put("errcode", 80004);
                return loginResult(-2, e.toJSONString());
            }
            a.remove("tfa_code");
        }
        cachedUser = name;
        cachedMode = mode;
        cachedPwd = pwd;
        if (a.getBooleanValue("must_change_password")) {
            account = a;
            JSONObject r = JSON.parseObject(session(a, mode));
            r.put("ret", 409);
            return r.toJSONString();
        }
        account = a;
        String res = session(a, mode);
        connected(res);
        return res;
    }

    /**
     * A login by single sign-on: the identity provider has vouched for {@code user} (the Microsoft
     * account's name, an e-mail address), so no password is asked. errmsg.errcode 70506 when no
     * account has that name or address, 70507 when the account may not sign in by SSO; 504 and -1
     * as for a password login.
     */
    static synchronized String ssoLogin(String user, String pbxId, String mode) {
        if (!reaches(mode, "", 0, "", 0, pbxId)) {
            return loginResult(-1, "");
        }
        JSONObject a = accountByName(user);
        JSONObject e = new JSONObject();
        if (a == null || !a.getBooleanValue("sso")) {
            e.put("errcode", a == null ? 70506 : 70507);
            return loginResult(-2, e.toJSONString());
        }
        JSONArray modes = a.getJSONArray("login_modes");
        if (modes != null && mode != null && !mode.isEmpty() && !modes.contains(mode)) {
            return loginResult(504, "");
        }
        cachedUser = a.getString("username");
        cachedMode = mode;
        cachedPwd = a.getString("password");
        account = a;
        JSONObject r = JSON.parseObject(session(a, mode));
        r.put("isSSO", "yes");
        String res = r.toJSONString();
        connected(res);
        return res;
    }

    /** A fresh 6-digit code, kept on the account (key) for 10 minutes and mailed to its address. */
    static String sendCode(JSONObject a, String key, String subject) {
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        a.put(key, code);
        a.put(key + "_expire", now() + 600);
        JSONObject mail = new JSONObject();
        mail.put("to", a.getString("email"));
        mail.put("subject", subject);
        mail.put("code", code);
        list("outbox").add(mail);
        return code;
    }

    /** The last code the PBX mailed to {@code email} (2FA or password reset), or null. */
    public static synchronized String lastMailedCode(String email) {
        String code = null;
        for (Object o : list("outbox")) {
            if (Objects.equals(((JSONObject) o).getString("to"), email)) {
                code = ((JSONObject) o).getString("code");
            }
        }
        return code;
    }

    /** The login result the library hands back: LoginResultModel's JSON. */
    static String session(JSONObject a, String mode) {
        JSONObject s = server();
        JSONObject e = find("extensions", "ext_id", a.get("ext_id"));
        JSONObject r = new JSONObject();
        r.put("ret", 0);
        r.put("errmsg", "");
        r.put("userName", a.getString("username"));
        r.put("encryptPwd", encrypt(a.getString("password"))); // what the client keeps for this account
        r.put("sn", s.getString("sn"));
        r.put("oldSn", "");
        r.put("serverType", s.getString("server_type"));
        r.put("pApiVersion", s.getIntValue("p_api_version"));
        r.put("apiversion", s.getString("apiversion"));
        r.put("version", s.getString("version"));
        r.put("firstStartTime", s.getString("first_start_time"));
        r.put("registername", e.getString("ext_num"));
        r.put("sippasswd", a.getString("sip_password"));
        r.put("sipAddress", "lcs".equals(mode) ? s.getString("public_ip") : s.getString("local_ip"));
        r.put("sipport", s.getString("sip_port"));
        r.put("sipmappingport", s.getString("sip_port"));
        r.put("transport", s.getString("transport"));
        r.put("strp", s.getString("strp"));
        r.put("lcsLogin", "lcs".equals(mode) ? "yes" : "no");
        r.put("isSSO", "no");
        r.put("videoStatus", s.getString("video_status"));
        r.put("enableOrganization", s.getString("organization"));
        r.put("phoneBookStatus", s.getString("phone_book_status"));
        r.put("supportpresence", s.getString("support_presence"));
        r.put("supportMultiCall", s.getIntValue("support_multi_call"));
        r.put("nameDisplayFmt", s.getString("name_display_fmt"));
        r.put("accessToken", "at" + a.getString("username") + s.getString("sn"));
        r.put("imId", e.getString("im_id"));
        r.put("imToken", e.getJSONObject("user_info").getString("im_token"));
        r.put("imStatus", imStatus(a));
        r.put("imAppkey", s.getString("im_app_key"));
        r.put("imFileSize", s.getString("im_file_size"));
        // the PBX asks a user who has not yet confirmed its privacy statement (agreePolicy records it)
        String confirmed = a.getString("gdpr_confirm_time");
        r.put("showPrivacyPolicy", confirmed == null || confirmed.isEmpty() ? "yes" : "no");
        r.put("gdprConfirmTime", a.getString("gdpr_confirm_time"));
        r.put("pcLogin", a.getString("pc_login") == null ? "no" : a.getString("pc_login"));
        r.put("webLogin", a.getString("web_login") == null ? "no" : a.getString("web_login"));
        r.put("viewRecord", a.getString("view_record"));
        r.put("ctlRecord", a.getString("ctl_record"));
        r.put("recordcode", s.getString("record_feature_code"));
        r.put("firebase", s.getString("firebase"));
        return r.toJSONString();
    }

    /** The account's IM service as the PBX reports it: "enable" where its data says so, else "disable". */
    static String imStatus(JSONObject a) {
        return a != null && a.getString("im_status") != null ? a.getString("im_status") : "disable";
    }

    /**
     * After a login the library connects to the PBX, writes the account's permissions where the
     * PBX holds any, and says so: doReconnectSuccess; then the extension's other devices (event
     * 20120). Where the PBX pushes through Firebase, the library says so (doSupportFirebase) once
     * the client has registered ({@link #registeredOnce}).
     */
    static void connected(String loginResultJson) {
        Object ctx = listener;
        JSONObject a = account;
        if (ctx != null) {
            later(50, () -> {
                JSONObject held = a == null ? null : data().getJSONObject("permissions").getJSONObject(a.getString("ext_id"));
                if (held != null) {
                    writePermission(a, "menu");
                    writePermission(a, "operation");
                }
                raise("AppSdk", "doReconnectSuccess", ctx, loginResultJson);
                devicesChanged();
            });
        }
    }

    static boolean firebaseTold;

    /** The client registered (SIP): the first time in a session, the PBX's Firebase push is announced. */
    static void registeredOnce() {
        boolean tell;
        synchronized (Pbx.class) {
            tell = account != null && !firebaseTold && "1".equals(server().getString("firebase"));
            firebaseTold |= tell;
        }
        if (tell) {
            raise("AppSdk", "doSupportFirebase");
        }
    }

    static synchronized void logout() {
        firebaseTold = false;
        account = null;
        lost = null;
        registered = false;
        calls.clear();
    }

    // ---------------------------------------------------------------- calls (pjsip side)

    static synchronized JSONObject call(int id) {
        return calls.get(id);
    }

    /** Raises AppSdk3.doCallStateChange: 1 calling, 3 ringing, 5 answered, 6 hung up. */
    static void callState(JSONObject c, int status, int code) {
        Object model = bean("com.jaltalin.linkus.manager.callState.model.SipStatusModel",
                "object", listener, "callId", c.getIntValue("id"), "callNumber", c.getString("number"),
                "status", status, "statusCode", code, "sipCallId", c.getString("sip_call_id"),
                "newCallerId", c.getString("number"), "newCallerName", c.getString("name"),
                "dontShowMisscall", 0, "callStatus", String.valueOf(status));
        raise("AppSdk3", "doCallStateChange", model);
    }

    static synchronized JSONObject newCall(String number, String name, String dir) {
        JSONObject c = new JSONObject();
        int id = nextCallId++;
        c.put("id", id);
        c.put("number", number);
        c.put("name", name == null ? number : name);
        c.put("dir", dir);
        c.put("start", now());
        c.put("linkedid", now() + "." + newId());
        c.put("sip_call_id", "sip-" + newId() + "@" + server().getString("local_ip"));
        calls.put(id, c);
        return c;
    }

    /** The callee an outgoing call reaches: an extension by number, else the trunk (a contact). */
    static synchronized int dial(String number, int video) {
        JSONObject c = newCall(number, displayName(number), "out");
        c.put("video", video);
        JSONObject callee = find("extensions", "ext_num", number);
        later(20, () -> callState(c, 1, 100));
        if (callee != null && callee.getIntValue("status") == 4) {
            later(200, () -> hangUp(c, 480, "callout"));
            return c.getIntValue("id");
        }
        if (callee != null && callee.getIntValue("status") == 2) {
            later(200, () -> hangUp(c, 486, "callout"));
            return c.getIntValue("id");
        }
        later(150, () -> callState(c, 3, 180));
        // an extension marked answers_calls picks up, so does a number outside the PBX (trunk)
        if (callee == null || callee.getBooleanValue("answers_calls")) {
            later(600, () -> answered(c));
        }
        return c.getIntValue("id");
    }

    static String displayName(String number) {
        JSONObject e = find("extensions", "ext_num", number);
        if (e != null) {
            return e.getString("first_name") + " " + e.getString("last_name");
        }
        for (Object o : list("contacts")) {
            JSONObject ct = (JSONObject) o;
            for (Object n : ct.getJSONArray("number_list")) {
                if (Objects.equals(((JSONObject) n).getString("number"), number)) {
                    return ct.getString("first_name") + " " + ct.getString("last_name");
                }
            }
        }
        return number;
    }

    static void answered(JSONObject c) {
        synchronized (Pbx.class) {
            if (!calls.containsKey(c.getIntValue("id")) || c.containsKey("answered")) {
                return;
            }
            c.put("answered", now());
        }
        setExtStatus(myNumber(), 2);
        callState(c, 5, 200);
        if (c.getIntValue("video") == 1) {
            // the far end answered with video: the video stream starts
            later(20, () -> raise("AppSdk3", "onCallVideoState", c.getIntValue("id"), 1));
        }
        JSONObject room = c.getString("conf_id") == null ? null : ShadowAppSdk2.conference(c.getString("conf_id"));
        if (room != null) {
            // Answering a conference INVITE puts the extension in the room.
            ShadowAppSdk2.memberStatus(room, ShadowAppSdk2.addMember(room, myNumber()), 1);
        }
    }

    /** Ends a call: drops it, leaves its call record and tells the app (state 6). */
    static void hangUp(JSONObject c, int code, String status) {
        synchronized (Pbx.class) {
            if (calls.remove(c.getIntValue("id")) == null) {
                return;
            }
            String me = myNumber();
            // the PBX's record of the call takes the place of the one the client kept meanwhile
            // (insertCdr): the same linked id, or for a call out, the same callee since it started
            list("cdrs").removeIf(o -> {
                JSONObject k = (JSONObject) o;
                return k.containsKey("source") && (Objects.equals(k.getString("linkedid"), c.getString("linkedid"))
                        || ("out".equals(c.getString("dir")) && Objects.equals(k.getString("callee"), c.getString("number"))
                        && k.getLongValue("starttime") >= c.getLongValue("start") - 5));
            });
            JSONObject cdr = new JSONObject();
            cdr.put("id", newId());
            cdr.put("ext", me);
            boolean out = "out".equals(c.getString("dir"));
            cdr.put("caller", out ? me : c.getString("number"));
            cdr.put("callee", out ? c.getString("number") : me);
            cdr.put("callername", c.getString("name"));
            cdr.put("starttime", c.getLongValue("start"));
            cdr.put("billableseconds", c.containsKey("answered") ? String.valueOf(now() - c.getLongValue("answered")) : "0");
            cdr.put("status", status);
            cdr.put("linkedid", c.getString("linkedid"));
            cdr.put("isread", "noanswer".equals(status) ? "no" : "yes");
            cdr.put("conference", c.getString("conf_id") == null ? "" : "Conference");
            cdr.put("fromqueue", "");
            boolean internal = find("extensions", "ext_num", c.getString("number")) != null;
            cdr.put("userfield", internal ? "Internal" : (out ? "Outbound" : "Inbound"));
            cdr.put("internalcall", internal);
            if (c.containsKey("transferred_to")) {
                cdr.put("transferred_to", c.getString("transferred_to"));
            }
            if (c.containsKey("answered")) {
                // the library keeps a talked call's media report with its record (CallQualityVo's
                // keys): the phone's network, the codec the extension uses (operation 24), 20 ms
                // packets each way over the talk time, none lost on this machine, and the jitter
                // measured while the call was up (ShadowAppSdk3.reportCallQuality)
                long talked = now() - c.getLongValue("answered");
                JSONObject report = new JSONObject();
                report.put("network_type", networkType());
                report.put("codec", me().getString("linkus_mobile_codec"));
                report.put("duration", String.valueOf(talked));
                for (String way : new String[]{"rx", "tx"}) {
                    report.put(way, String.valueOf(talked * 50));
                    report.put(way + "_lost", "0");
                    report.put(way + "_avg_jitter", String.valueOf(c.getDoubleValue("jitter")));
                    report.put(way + "_max_jitter", String.valueOf(c.getDoubleValue("max_jitter")));
                }
                cdr.put("callreport", report.toJSONString());
                ShadowAppSdk2.keepLocalRecord(c.getString("linkedid"), talked);
            }
            list("cdrs").add(cdr);
            JSONObject room = c.getString("conf_id") == null ? null : ShadowAppSdk2.conference(c.getString("conf_id"));
            JSONObject inRoom = room == null ? null : ShadowAppSdk2.member(room, me);
            if (inRoom != null && inRoom.getIntValue("status") == 1) {
                // Hanging up leaves the room; it runs on for the others.
                ShadowAppSdk2.memberStatus(room, inRoom, 2);
            }
        }
        if (calls.isEmpty()) {
            setExtStatus(myNumber(), 1);
        }
        callState(c, 6, code);
        if (listener != null) {
            JSONObject p = new JSONObject();
            JSONObject t = new JSONObject();
            t.put("timestamp", now());
            p.put("personal_cdr", t);
            raise("AppSdk", "doPCdr", p.toJSONString());
        }
    }

    /** The phone's network as the library reports it: "mobile" on mobile data, else "wifi". */
    static String networkType() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        return active != null && active.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "wifi";
    }

    // ---------------------------------------------------------------- presence and status

    /** An extension's status changes: stored and sent as the library's doExtStatusChanged. */
    static void setExtStatus(String number, int status) {
        JSONObject e = find("extensions", "ext_num", number);
        if (e == null || e.getIntValue("status") == status) {
            return;
        }
        e.put("status", status);
        statusChanged(e);
    }

    static void statusChanged(JSONObject e) {
        if (listener == null) {
            return;
        }
        JSONObject item = new JSONObject();
        item.put("extId", e.getIntValue("ext_id"));
        item.put("extension", e.getString("ext_num"));
        item.put("status", e.getIntValue("status"));
        item.put("presenceId", e.getString("presence_status"));
        JSONArray arr = new JSONArray();
        arr.add(item);
        JSONObject msg = new JSONObject();
        msg.put("data", arr);
        raise("AppSdk", "doExtStatusChanged", listener, msg.toJSONString());
    }

    /** doPresenceIdChange as the library raises it: the extension, its presence now and that presence's note. */
    static void presenceChanged(JSONObject e) {
        if (listener != null) {
            raise("AppSdk", "doPresenceIdChange", listener, e.getString("ext_num"), e.getString("presence_status"), presenceNote(e));
        }
    }

    /** The note the extension keeps for its current presence (its presence_list entry's information). */
    static String presenceNote(JSONObject e) {
        JSONObject info = e.getJSONObject("user_info");
        if (info != null && info.getJSONArray("presence_list") != null) {
            for (Object o : info.getJSONArray("presence_list")) {
                if (Objects.equals(((JSONObject) o).getString("status"), e.getString("presence_status"))) {
                    return ((JSONObject) o).getString("information");
                }
            }
        }
        return e.getString("presence_information");
    }

    /**
     * The user of extension {@code extNum} changes their presence on another client (e.g. "away",
     * "do_not_disturb"): stored, and the library tells this client (doPresenceIdChange).
     */
    public static synchronized void changePresence(String extNum, String presence) {
        JSONObject e = find("extensions", "ext_num", extNum);
        if (e != null && !Objects.equals(e.getString("presence_status"), presence)) {
            e.put("presence_status", presence);
            e.getJSONObject("user_info").put("presence_status", presence);
            later(10, () -> presenceChanged(e));
        }
    }

    /**
     * An administrator turns the organization (department tree) on or off: stored (the login
     * result's enableOrganization; the directory's data version moves on), and a logged-in client gets the library's event 20109
     * ({org_status: 1 on, 0 off}).
     */
    public static synchronized void switchOrganization(boolean on) {
        server().put("organization", on ? "yes" : "no");
        ShadowAppSdk.bumpVersion(); // the directory and who-sees-whom are read anew
        if (account != null && listener != null) {
            JSONObject v = new JSONObject();
            v.put("org_status", on ? 1 : 0);
            later(10, () -> raise("AppSdk", "doSdkEventCode", 20109, 1, v.toJSONString()));
        }
    }

    // ---------------------------------------------------------------- PBX-side entry points

    /**
     * A call from {@code number} arrives at the logged-in extension (a SIP INVITE): the app's
     * AppSdk3.doCallInComingChanged runs. Returns the call id the app answers or hangs up by.
     */
    public static int incomingCall(String number, String name) {
        JSONObject c = newCall(number, name, "in");
        JSONObject door = find("door_stations", "number", number);
        if (door != null) {
            c.put("video", 1);
            c.put("preview", door.getString("preview"));
        }
        invite(c);
        return c.getIntValue("id");
    }

    static void invite(JSONObject c) {
        String conf = c.getString("conf_id");
        raise("AppSdk3", "doCallInComingChanged", listener, c.getString("number"), c.getString("name"),
                c.getIntValue("id"), conf == null ? "" : conf, conf == null ? "" : c.getString("conf_info"),
                conf == null ? "" : c.getString("members"), "", conf == null ? 0 : c.getIntValue("auto_answer"), c.getString("linkedid"),
                c.getLongValue("start"), server().getIntValue("ring_timeout"), 0, c.getString("sip_call_id"),
                c.getIntValue("video"), c.getString("preview") == null ? "" : c.getString("preview"));
    }

    /**
     * A call for the extension while the app sleeps: the PBX sends the push (PushMessageHandler,
     * as the push vendors' receivers deliver it) and holds the INVITE until the woken app
     * registers (AppSdk3.registerPjsuaSip), or sends it at once over a registration that still
     * stands. Returns the call id.
     */
    public static int pushCall(String number, String name) {
        JSONObject c = newCall(number, name, "in");
        boolean reachable;
        synchronized (Pbx.class) {
            pendingPushCall = c;
            reachable = account != null && registered;
        }
        push("Incoming Call", name, c.getString("linkedid"), myNumber(), 0,
                server().getString("sn"), number, "", c.getLongValue("start"),
                server().getIntValue("ring_timeout"), 0, "", 0, "", name, "", "0", "");
        if (reachable) {
            // a client whose registration still stands is rung over it as well (it need not register again)
            later(30, () -> {
                boolean held;
                synchronized (Pbx.class) {
                    held = pendingPushCall == c;
                    if (held) {
                        pendingPushCall = null;
                    }
                }
                if (held) {
                    invite(c);
                }
            });
        }
        return c.getIntValue("id");
    }

    /**
     * Sends a push to the app as the push vendors' receivers deliver it (PushMessage's 18 fields
     * of a call's push, or the 9 of a conversation's).
     */
    static void push(Object... fields) {
        try {
            Class<?> pm = Class.forName("app.push.PushMessage", true, Pbx.class.getClassLoader());
            Object push = null;
            for (java.lang.reflect.Constructor<?> k : pm.getConstructors()) {
                if (k.getParameterCount() == fields.length) {
                    push = k.newInstance(fields);
                }
            }
            Class<?> h = Class.forName("app.push.PushMessageHandler", true, Pbx.class.getClassLoader());
            Object handler = h.getMethod("getInstance").invoke(null);
            h.getMethod("notifyPush", android.content.Context.class, pm).invoke(handler, listener, push);
        } catch (Exception e) {
            throw new IllegalStateException("push failed", e);
        }
    }

    /**
     * A message from {@code from} arrives in the logged-in extension's conversation with that
     * number (created on first contact, through the first DID): stored, then raised as the
     * library's event 20140 (MsgsVo keys; see {@link PbxMessages}), and pushed to a device that
     * gave a push token unless the extension turned message notifications off or muted the
     * conversation.
     */
    public static synchronized JSONObject newMessage(String from, String fromName, String text) {
        JSONObject cnv = null;
        for (Object o : list("conversations")) {
            JSONObject x = (JSONObject) o;
            if (Objects.equals(x.getString("to"), from) && Objects.equals(x.getString("ext"), myNumber())) {
                cnv = x;
            }
        }
        if (cnv == null) {
            JSONObject did = (JSONObject) list("dids").get(0);
            cnv = PbxMessages.newConversation(myNumber(), did.getString("number"), did.getString("channel"), from, fromName);
        }
        JSONObject sender = new JSONObject();
        sender.put("user_no", from);
        sender.put("name", fromName);
        sender.put("user_type", 0);
        cnv.put("is_dealtwith", 0);
        JSONObject m = PbxMessages.message(cnv, text, "", sender, false);
        JSONObject ev = new JSONObject();
        ev.put("msg", m);
        if (listener != null) {
            raise("AppSdk", "doSdkEventCode", 20140, 0, ev.toJSONString());
            if (account != null && account.getString("push_token") != null && !account.getString("push_token").isEmpty()
                    && !Objects.equals(me().get("msg_notify"), 0) && cnv.getIntValue("is_muted") == 0) {
                push(text, fromName, server().getString("sn"), account.getString("push_mode"), cnv.getLongValue("cnv_id"),
                        null, null, null, null);
            }
        }
        return m;
    }

    /** A copy of the live call with {@code number} (as the PBX sees it: answered, hold, mute, dtmf ...), or null. */
    public static synchronized JSONObject liveCall(String number) {
        for (JSONObject c : calls.values()) {
            if (Objects.equals(c.getString("number"), number)) {
                return (JSONObject) c.clone();
            }
        }
        return null;
    }

    /** A copy of the PBX's last call record with {@code number} as caller or callee, or null. */
    public static synchronized JSONObject lastRecordWith(String number) {
        JSONObject found = null;
        for (Object o : list("cdrs")) {
            JSONObject c = (JSONObject) o;
            if (Objects.equals(c.getString("caller"), number) || Objects.equals(c.getString("callee"), number)) {
                found = c;
            }
        }
        return found == null ? null : (JSONObject) found.clone();
    }

    /**
     * The far end of call {@code callId} hangs up: an answered call ends normally, an incoming
     * call not yet answered becomes a missed call.
     */
    public static void farEndHangsUp(int callId) {
        JSONObject c = call(callId);
        if (c != null) {
            boolean out = "out".equals(c.getString("dir"));
            if (!out && !c.containsKey("answered") && listener != null) {
                raise("AppSdk", "doMisscallStatus", listener, c.getString("number"), c.getString("linkedid"), "yes",
                        c.getLongValue("start"), "no");
            }
            hangUp(c, 487, out ? "callout" : c.containsKey("answered") ? "answer" : "noanswer");
        }
    }

    /**
     * A caller leaves a voicemail for the logged-in extension; the library's doPVoiceMailStatus
     * follows, and a device that gave the PBX a push token gets the "New Voicemail" push.
     */
    public static synchronized JSONObject newVoicemail(String from, String fromName, int seconds) {
        JSONObject v = new JSONObject();
        v.put("msg_id", String.valueOf(newId()));
        v.put("ext", myNumber());
        v.put("caller_id", from);
        v.put("caller_name", fromName);
        v.put("number", from);
        v.put("file_name", "msg" + v.getString("msg_id") + ".wav");
        v.put("duration", seconds);
        v.put("size", seconds * 8000);
        v.put("origtime", now());
        v.put("is_read", 0);
        list("voicemails").add(v);
        if (listener != null) {
            raise("AppSdk", "doPVoiceMailStatus", listener);
            if (account != null && account.getString("push_token") != null && !account.getString("push_token").isEmpty()) {
                push(fromName, "New Voicemail", "", myNumber(), 0, server().getString("sn"), from, "",
                        v.getLongValue("origtime"), 0, 0, "", 0, "", fromName, from, "0", "");
            }
        }
        return v;
    }

    /**
     * Extension {@code admin} starts a conference named {@code name} with the logged-in extension
     * and {@code others} in it: the PBX rings the others and invites the logged-in extension (a
     * conference INVITE the app rings for). Returns the conference's id.
     */
    public static synchronized String conferenceInvite(String admin, String name, String... others) {
        JSONObject conf = new JSONObject();
        conf.put("id", "c" + newId());
        conf.put("name", name);
        conf.put("admin", admin);
        conf.put("members", new JSONArray());
        ShadowAppSdk2.addMember(conf, admin).put("status", 1);
        list("conferences").add(conf);
        for (String n : others) {
            ShadowAppSdk2.ring(conf, ShadowAppSdk2.addMember(conf, n));
        }
        ShadowAppSdk2.addMember(conf, myNumber()).put("status", 0);
        JSONObject c = newCall(admin, name, "in");
        c.put("conf_id", conf.getString("id"));
        c.put("conf_info", "admin=" + admin + "&id=" + conf.getString("id") + "&name=" + name);
        c.put("members", ShadowAppSdk2.memberString(conf));
        c.put("auto_answer", 0);
        invite(c);
        return conf.getString("id");
    }

    // ---------------------------------------------------------------- permissions and features

    /**
     * An administrator changes a permission of extension {@code extNum}: {@code kind} "menu"
     * (MenuPermissionVo's fields: callLogs, voicemail, recording, extension, contact, chat,
     * mobileConference, ...) or "operation" (OperationPermissionVo's: user_information,
     * presence_information, ...), 1 granted, 0 not. Stored; when that extension is logged in, the
     * library writes the permission row into the app's database and raises event 20149 (menu) or
     * 20148 (operation).
     */
    public static synchronized void changePermission(String extNum, String kind, String field, int value) {
        JSONObject e = find("extensions", "ext_num", extNum);
        JSONObject all = data().getJSONObject("permissions");
        String key = e.getString("ext_id");
        if (!all.containsKey(key)) {
            all.put(key, new JSONObject());
        }
        JSONObject mine = all.getJSONObject(key);
        if (!mine.containsKey(kind)) {
            mine.put(kind, new JSONObject());
        }
        mine.getJSONObject(kind).put(field, value);
        JSONObject a = account;
        if (a != null && Objects.equals(a.getString("ext_id"), key) && listener != null) {
            JSONObject change = new JSONObject();
            change.put(field, value);
            later(20, () -> {
                writePermission(a, kind);
                raise("AppSdk", "doSdkEventCode", "menu".equals(kind) ? 20149 : 20148, 1, change.toJSONString());
            });
        }
    }

    /** The account's permission row of {@code kind} as the library stores it: every field granted unless the PBX says not. */
    static void writePermission(JSONObject a, String kind) {
        String cls = "menu".equals(kind) ? "com.jaltalin.linkus.business.pbxpermission.vo.MenuPermissionVo"
                : "com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo";
        try {
            Class<?> vo = Class.forName(cls, true, Pbx.class.getClassLoader());
            JSONObject row = new JSONObject();
            for (Field f : vo.getDeclaredFields()) {
                if (f.getType() == int.class && !"id".equals(f.getName()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    row.put(f.getName(), 1);
                }
            }
            JSONObject held = data().getJSONObject("permissions").getJSONObject(a.getString("ext_id"));
            if (held != null && held.getJSONObject(kind) != null) {
                row.putAll(held.getJSONObject(kind));
            }
            row.put("id", 0);
            Object db = Class.forName("app.db.AppDatabase", true, Pbx.class.getClassLoader())
                    .getMethod("getInstance").invoke(null);
            db = db.getClass().getMethod("getDatabase").invoke(db);
            Object dao = db.getClass().getMethod("menu".equals(kind) ? "menuPermissionDao" : "operationPermissionDao").invoke(db);
            for (Method m : dao.getClass().getMethods()) {
                if (m.getName().equals("insert") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == vo) {
                    m.invoke(dao, row.toJavaObject(vo));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("permission row not written", e);
        }
    }

    // ---------------------------------------------------------------- other devices of the extension

    static JSONArray myDevices() {
        JSONArray r = new JSONArray();
        for (Object o : list("devices")) {
            if (Objects.equals(((JSONObject) o).getString("ext"), myNumber())) {
                r.add(o);
            }
        }
        return r;
    }

    /** The extension's devices as the library lists them (CallDeviceVo keys), this phone included. */
    static JSONObject deviceList() {
        JSONArray l = new JSONArray();
        for (Object o : myDevices()) {
            JSONObject x = (JSONObject) ((JSONObject) o).clone();
            x.remove("ext");
            x.remove("answers_calls");
            l.add(x);
        }
        JSONObject me = new JSONObject();
        me.put("device_type", "linkusmobile");
        me.put("device_name", "Mobile");
        me.put("device_full_name", "Mobile");
        me.put("device_uri", "sip:" + myNumber() + "@mobile");
        l.add(me);
        JSONObject r = ok();
        r.put("list", l);
        return r;
    }

    /** Event 20120: the extension's devices or their calls changed. */
    static void devicesChanged() {
        if (listener != null && account != null && !myDevices().isEmpty()) {
            raise("AppSdk", "doSdkEventCode", 20120, 1, deviceList().toJSONString());
        }
    }

    /**
     * A call from {@code number} is answered on the logged-in extension's first other device (a
     * desk phone of the data's {@code devices}): the device now holds it (its {@code call}, which
     * the app may pull) and event 20120 says so. Returns the call's unique id.
     */
    public static synchronized String deviceCall(String number, String name) {
        JSONObject device = (JSONObject) myDevices().get(0);
        JSONObject call = new JSONObject();
        call.put("calling_number", number);
        call.put("calling_name", name);
        call.put("unique_id", now() + "." + newId());
        call.put("channel_id", "PJSIP/" + device.getString("device_name") + "-" + newId());
        call.put("bridge_timestamp", now());
        call.put("is_can_switch", 1);
        call.put("is_video_call", 0);
        device.put("call", call);
        later(10, Pbx::devicesChanged);
        return call.getString("unique_id");
    }

    /** Event 20122: a flip or switch (pull) begins, ends or fails. */
    static void flipProcess(String type, String result, int err, String oldId, String newId, long oldAnswered) {
        JSONObject v = new JSONObject();
        v.put("call_type", type);
        v.put("result", result);
        v.put("err_code", err);
        v.put("old_call_id", oldId);
        v.put("new_call_id", newId);
        v.put("old_answered_time", oldAnswered);
        raise("AppSdk", "doSdkEventCode", 20122, 0, v.toJSONString());
    }

    /**
     * The app pulls the call {@code uniqueId} held by another device: a new leg to this phone
     * (answered at once, the far end already talks), the device's leg ends. Returns the call id.
     */
    static synchronized int pull(String uniqueId) {
        JSONObject device = null;
        for (Object o : myDevices()) {
            JSONObject d = (JSONObject) o;
            if (d.getJSONObject("call") != null && Objects.equals(d.getJSONObject("call").getString("unique_id"), uniqueId)) {
                device = d;
            }
        }
        if (device == null) {
            return -1;
        }
        JSONObject held = device.getJSONObject("call");
        JSONObject c = newCall(held.getString("calling_number"), held.getString("calling_name"), "in");
        String oldId = "sip-" + held.getString("unique_id");
        JSONObject dev = device;
        later(20, () -> callState(c, 1, 100));
        later(60, () -> flipProcess("switch", "begin", 0, oldId, c.getString("sip_call_id"), 0));
        later(200, () -> {
            long talked = now() - held.getLongValue("bridge_timestamp");
            answered(c);
            synchronized (Pbx.class) {
                dev.remove("call");
            }
            flipProcess("switch", "end", 0, oldId, c.getString("sip_call_id"), talked);
            devicesChanged();
        });
        return c.getIntValue("id");
    }

    /**
     * commonJni 20: {ext_num, device_uri, call_id (SIP), type flip|cancel}. A flip rings the device;
     * a device that answers takes the call (this phone's leg ends), one that does not fails with
     * err_code 2 (ring timeout).
     */
    static synchronized JSONObject flip(JSONObject p) {
        JSONObject c = null;
        for (JSONObject x : calls.values()) {
            if (Objects.equals(x.getString("sip_call_id"), p.getString("call_id"))) {
                c = x;
            }
        }
        JSONObject device = null;
        for (Object o : myDevices()) {
            if (Objects.equals(((JSONObject) o).getString("device_uri"), p.getString("device_uri"))) {
                device = (JSONObject) o;
            }
        }
        JSONObject r = ok();
        if (c == null || device == null) {
            r.put("errcode", 10003);
            return r;
        }
        if ("cancel".equals(p.getString("type"))) {
            c.remove("flipping");
            return r;
        }
        JSONObject call = c, dev = device;
        String sip = c.getString("sip_call_id");
        c.put("flipping", true);
        later(20, () -> flipProcess("flip", "begin", 0, sip, "", 0));
        later(600, () -> {
            if (!call.getBooleanValue("flipping")) {
                return;
            }
            call.remove("flipping");
            if (!dev.getBooleanValue("answers_calls")) {
                flipProcess("flip", "fail", 2, sip, "", 0);
                return;
            }
            JSONObject held = new JSONObject();
            held.put("calling_number", call.getString("number"));
            held.put("calling_name", call.getString("name"));
            held.put("unique_id", now() + "." + newId());
            held.put("channel_id", "PJSIP/" + dev.getString("device_name") + "-" + newId());
            held.put("bridge_timestamp", call.getLongValue("answered") == 0 ? now() : call.getLongValue("answered"));
            held.put("is_can_switch", 1);
            held.put("is_video_call", 0);
            synchronized (Pbx.class) {
                dev.put("call", held);
            }
            long talked = call.containsKey("answered") ? now() - call.getLongValue("answered") : 0;
            flipProcess("flip", "end", 0, sip, "sip-" + held.getString("unique_id"), talked);
            hangUp(call, 200, "out".equals(call.getString("dir")) ? "callout" : "answer");
            devicesChanged();
        });
        return r;
    }

    // ---------------------------------------------------------------- small codecs

    static String encrypt(String s) {
        return s == null ? null : Base64.getEncoder().encodeToString(xor(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(byte[] b) {
        return b == null ? null : new String(xor(Base64.getDecoder().decode(b)), StandardCharsets.UTF_8);
    }

    static byte[] xor(byte[] b) {
        byte[] k = server().getString("sn").getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) (b[i] ^ k[i % k.length]);
        }
        return r;
    }
}
