package stubs.pbx;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the pjsip natives of com.jaltalin.linkus.jni.AppSdk3 (closed libappSdk + pjsip):
 * registration and calls against the in-memory {@link Pbx}, which answers with the pjsip callbacks
 * (AppSdk3.doRegisterStateChange, doCallStateChange, doCallInComingChanged). A switch to video and
 * the camera chosen go to the call; echo cancellation, automatic gain, speaker and microphone gain
 * and IP defence are kept by the engine ({@link #engine()}); other audio, video and codec settings
 * have no PBX side and keep Robolectric's default (0 / null).
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk3", isInAndroidSdk = false)
public class ShadowAppSdk3 {

    /**
     * Registers extension {@code registerName} for account {@code user}: its SIP password and the
     * PBX address decide; the state comes back as doRegisterStateChange (0 registered, -2 refused).
     */
    @Implementation
    protected static int registerPjsuaSip(String server, int port, String user, String password, String registerName,
                                          int transport, int strp, int state, String realIp) {
        JSONObject s = Pbx.server();
        JSONObject ext = Pbx.find("extensions", "ext_num", registerName);
        JSONObject account = Pbx.accountByName(user);
        boolean ok = account != null && ext != null && account.getIntValue("ext_id") == ext.getIntValue("ext_id")
                && Objects.equals(account.getString("sip_password"), password)
                && (Objects.equals(server, s.getString("local_ip")) || Objects.equals(server, s.getString("public_ip")))
                && String.valueOf(port).equals(s.getString("sip_port"));
        Pbx.registered = ok;
        Object ctx = Pbx.listener;
        Pbx.later(30, () -> {
            Pbx.raise("AppSdk3", "doRegisterStateChange", ctx, 0, ok ? 0 : -2, ok ? 200 : 403);
            if (ok) {
                Pbx.registeredOnce();
            }
            JSONObject held;
            synchronized (Pbx.class) {
                held = ok ? Pbx.pendingPushCall : null;
                Pbx.pendingPushCall = null;
            }
            if (held != null) {
                Pbx.invite(held);
            }
        });
        return ok ? 0 : -1;
    }

    @Implementation
    protected static int unRegisterPjsuaSip() {
        Pbx.registered = false;
        Object ctx = Pbx.listener;
        Pbx.later(10, () -> Pbx.raise("AppSdk3", "doRegisterStateChange", ctx, 0, -1, 200));
        return 0;
    }

    @Implementation
    protected static int delPjsuaWithoutUnRegisterPjsuaSip() {
        Pbx.registered = false;
        return 0;
    }

    /** The route tag is the outbound prefix the PBX strips again; returns the call id. */
    @Implementation
    protected static int makeNewCall(String number, String route, int network, String uuid, int video) {
        if (Pbx.account == null || network == 0) {
            return -1;
        }
        if (uuid != null && !uuid.isEmpty()) {
            return Pbx.pull(uuid);
        }
        int id = Pbx.dial(number, video);
        if (route != null && !route.isEmpty()) {
            Pbx.call(id).put("route", route); // the outbound route (its prefix) the call goes out by
        }
        return id;
    }

    @Implementation
    protected static int answerCall(int callId, int withVideo) {
        JSONObject c = Pbx.call(callId);
        if (c == null) {
            return -1;
        }
        Pbx.later(10, () -> Pbx.answered(c));
        return 0;
    }

    @Implementation
    protected static int answerBusy(int callId) {
        JSONObject c = Pbx.call(callId);
        if (c == null) {
            return -1;
        }
        Pbx.later(10, () -> Pbx.hangUp(c, 486, "noanswer"));
        return 0;
    }

    @Implementation
    protected static int hangUpCall(int callId) {
        JSONObject c = Pbx.call(callId);
        if (c == null) {
            return -1;
        }
        String status = "out".equals(c.getString("dir")) ? "callout" : c.containsKey("answered") ? "answer" : "noanswer";
        Pbx.later(10, () -> Pbx.hangUp(c, 200, status));
        return 0;
    }

    @Implementation
    protected static void hangUpAll() {
        List<JSONObject> all;
        synchronized (Pbx.class) {
            all = new ArrayList<>(Pbx.calls.values());
        }
        for (JSONObject c : all) {
            hangUpCall(c.getIntValue("id"));
        }
    }

    @Implementation
    protected static int holdCall(int callId) {
        return flag(callId, "hold", true);
    }

    @Implementation
    protected static int unHoldCall(int callId, int autoMute) {
        return resume(callId);
    }

    @Implementation
    protected static int conferenceHold(int callId) {
        return flag(callId, "hold", true);
    }

    @Implementation
    protected static int conferenceUnHold(int callId, int accId) {
        return resume(callId);
    }

    /** A call resumes unmuted, as the app shows it (CallManager.unHoldCall), unless it is in a PBX conference room. */
    static int resume(int callId) {
        JSONObject c = Pbx.call(callId);
        if (c != null && c.getString("conf_id") == null) {
            c.put("mute", false);
        }
        return flag(callId, "hold", false);
    }

    /** Holds every call of a multiparty call (the first {@code length} ids). */
    @Implementation
    protected static int conferenceHoldAll(int[] ids, int length) {
        int r = 0;
        for (int i = 0; i < length; i++) {
            r |= flag(ids[i], "hold", true);
        }
        return r;
    }

    /** Resumes every call of a multiparty call; each resumed call is offered to be merged (doMultiPartyCallUnHold). */
    @Implementation
    protected static int conferenceUnHoldAll(int[] ids, int length, int accId) {
        int r = 0;
        for (int i = 0; i < length; i++) {
            r |= flag(ids[i], "hold", false);
            int id = ids[i];
            Pbx.later(10, () -> Pbx.raise("AppSdk3", "doMultiPartyCallUnHold", id));
        }
        return r;
    }

    /** Merges the calls into one (the library's local conference): each is "joined", held and muted as the arrays say. */
    @Implementation
    protected static int conferenceJoin(int callId, int[] ids, int[] isHold, int[] isMute, int length) {
        int r = 0;
        for (int i = 0; i < length; i++) {
            r |= flag(ids[i], "joined", true) | flag(ids[i], "hold", isHold[i] == 1) | flag(ids[i], "mute", isMute[i] == 1);
        }
        return r;
    }

    /** A party of the merged call is muted (no longer heard by the others). */
    @Implementation
    protected static int conferenceMute(int callId, int[] ids, int[] isHold, int[] isMute, int length) {
        return flag(callId, "mute", true);
    }

    @Implementation
    protected static int conferenceUnMute(int callId, int[] ids, int[] isHold, int[] isMute, int length) {
        return flag(callId, "mute", false);
    }

    @Implementation
    protected static int mute(int callId) {
        return flag(callId, "mute", true);
    }

    @Implementation
    protected static int unMute(int callId) {
        return flag(callId, "mute", false);
    }

    static int flag(int callId, String name, boolean on) {
        JSONObject c = Pbx.call(callId);
        if (c == null) {
            return -1;
        }
        c.put(name, on);
        return 0;
    }

    /** Attended transfer: the PBX joins the two far ends and both legs end here. */
    @Implementation
    protected static int transfer(int fromCallId, int toCallId, int consulted) {
        JSONObject a = Pbx.call(fromCallId), b = Pbx.call(toCallId);
        if (a == null || b == null) {
            return -1;
        }
        a.put("transferred_to", b.getString("number"));
        Pbx.later(10, () -> {
            Pbx.hangUp(a, 200, "out".equals(a.getString("dir")) ? "callout" : "answer");
            Pbx.hangUp(b, 200, "callout");
        });
        return 0;
    }

    @Implementation
    protected static int blindTransfer(int callId, String number, int consulted) {
        JSONObject c = Pbx.call(callId);
        if (c == null || number == null || number.isEmpty()) {
            return -1;
        }
        c.put("transferred_to", number);
        Pbx.later(10, () -> Pbx.hangUp(c, 200, "out".equals(c.getString("dir")) ? "callout" : "answer"));
        return 0;
    }

    /** DTMF digits (kept on the call as the far end heard them); the login's record code (*1) toggles the PBX's call recording. */
    @Implementation
    protected static int record(int callId, String digits) {
        JSONObject c = Pbx.call(callId);
        if (c == null) {
            return -1;
        }
        c.put("dtmf", c.getString("dtmf") == null ? digits : c.getString("dtmf") + digits);
        if (Objects.equals(Pbx.server().getString("record_feature_code"), digits)) {
            boolean on = !c.getBooleanValue("recording");
            c.put("recording", on);
            if (on) {
                JSONObject rec = new JSONObject();
                rec.put("id", Pbx.newId());
                rec.put("ext", Pbx.myNumber());
                rec.put("call_type", 1);
                rec.put("timestamp", Pbx.now());
                rec.put("number", c.getString("number"));
                rec.put("duration", 0);
                rec.put("size", 0);
                rec.put("record_file", Pbx.now() + "-" + Pbx.myNumber() + "-" + c.getString("number") + ".wav");
                Pbx.list("recordings").add(rec);
            }
            Object ctx = Pbx.listener;
            Pbx.later(10, () -> Pbx.raise("AppSdk", on ? "doRecordStart" : "doRecordStop", ctx));
        }
        return 0;
    }

    /**
     * Quality of a live call, measured on the PBX's own network: the round trip of this report
     * through the PBX (rtt, ms), the jitter as RFC 3550 estimates it from the change between round
     * trips (kept on the call, with its maximum, for the call's record), and no packet lost on this
     * machine.
     */
    @Implementation
    protected static String reportCallQuality(int callId) {
        JSONObject c = Pbx.call(callId);
        if (c == null || !c.containsKey("answered")) {
            return "";
        }
        long sent = System.nanoTime();
        try {
            Pbx.ev.submit(() -> { }).get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return "";
        }
        long rtt = (System.nanoTime() - sent) / 1_000_000;
        double jitter = c.getDoubleValue("jitter");
        if (c.containsKey("rtt")) {
            jitter += (Math.abs(rtt - c.getLongValue("rtt")) - jitter) / 16;
        }
        c.put("rtt", rtt);
        c.put("jitter", jitter);
        c.put("max_jitter", Math.max(jitter, c.getDoubleValue("max_jitter")));
        JSONObject q = new JSONObject();
        q.put("rtt", String.valueOf(rtt));
        q.put("rxJitter", String.format(Locale.US, "%.2f", jitter));
        q.put("rxLossRate", "0");
        q.put("txJitter", String.format(Locale.US, "%.2f", jitter));
        q.put("txLossRate", "0");
        return q.toJSONString();
    }

    /** A talking call turns to video (1) or back to voice (0); the far end takes the re-INVITE (onCallVideoState). */
    @Implementation
    protected static int switchVideo(int callId, int flag) {
        JSONObject c = Pbx.call(callId);
        if (c == null || !c.containsKey("answered")) {
            return -1;
        }
        c.put("video", flag);
        Pbx.later(20, () -> Pbx.raise("AppSdk3", "onCallVideoState", callId, flag));
        return 0;
    }

    /** The camera the library captures from (1 front, 0 back; the back one until set): what a video call's far end is sent ("camera"). */
    @Implementation
    protected static int setCaptureDevices(int value) {
        synchronized (Pbx.class) {
            for (JSONObject c : Pbx.calls.values()) {
                c.put("camera", value == 1 ? "front" : "back");
            }
        }
        return 0;
    }

    /** The audio and network settings the engine was last given (webrtc, aec, agc, speaker_gain, microphone_gain, ip_defense). */
    private static final JSONObject engine = new JSONObject();

    /** A copy of what the engine keeps, for tests. */
    public static synchronized JSONObject engine() {
        return (JSONObject) engine.clone();
    }

    /** Echo cancellation: its mode (3 on, 0 off) and the echo tail in ms. */
    @Implementation
    protected static synchronized int setWebrtcValue(int isDebug, int aecSetting) {
        engine.put("webrtc", isDebug);
        engine.put("aec", aecSetting);
        return 0;
    }

    /** Automatic gain control: 1 on, 0 off (the gains set by hand apply). */
    @Implementation
    protected static synchronized int agcSetting(int flag) {
        engine.put("agc", flag);
        return 0;
    }

    @Implementation
    protected static synchronized void adjustSpeakerGain(float records) {
        engine.put("speaker_gain", records);
    }

    @Implementation
    protected static synchronized void adjustMicrophoneGain(float playback) {
        engine.put("microphone_gain", playback);
    }

    /** IP defence: 1 on, 0 off. */
    @Implementation
    protected static synchronized int setIpDefense(int value) {
        engine.put("ip_defense", value);
        return 0;
    }

    /** A door station's video before the call is answered: the early media starts (onCallVideoState 1). */
    @Implementation
    protected static int doorPreview(int callId) {
        JSONObject c = Pbx.call(callId);
        if (c == null || c.getString("preview") == null || c.containsKey("answered")) {
            return -1;
        }
        c.put("previewing", true);
        Pbx.later(20, () -> Pbx.raise("AppSdk3", "onCallVideoState", callId, 1));
        return 0;
    }

    @Implementation
    protected static String getNewNumber(String number, String prefix) {
        return (prefix == null ? "" : prefix) + number;
    }
}
