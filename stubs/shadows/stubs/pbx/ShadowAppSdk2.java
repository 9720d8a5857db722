package stubs.pbx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

/**
 * Stand-in for the conference natives of com.jaltalin.linkus.jni.AppSdk2 (closed libappSdk):
 * conferences run on the in-memory {@link Pbx}; the PBX calls the organiser into the room (a
 * conference INVITE) and reports members through AppSdk2.doConferenceStatusChange (0 ringing,
 * 1 joined, 2 left, 3 muted, 4 unmuted, 5 missed). Local audio debugging (startLocalRecord) keeps
 * each talked call's local audio in the app's log folder. Log, codec and ICE settings keep the default.
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk2", isInAndroidSdk = false)
public class ShadowAppSdk2 {

    /**
     * What the PBX's debug system knows of the PBX a bug report names (its cloud id or address):
     * its serial number, and "ras" yes when it is reached by cloud id (remote access); {} for a
     * PBX it does not know.
     */
    @Implementation
    protected static String getDebugSystemReportData(String pbx) {
        JSONObject s = Pbx.server();
        JSONObject r = new JSONObject();
        boolean byCloudId = Objects.equals(pbx, s.getString("pbxidentify"));
        if (byCloudId || Objects.equals(pbx, s.getString("local_ip")) || Objects.equals(pbx, s.getString("public_ip"))) {
            r.put("sn", s.getString("sn"));
            r.put("ras", byCloudId ? "yes" : "no");
        }
        return r.toJSONString();
    }

    /** Local audio debugging: on while the app last asked for 1. */
    static volatile boolean localRecord;

    @Implementation
    protected static void startLocalRecord(int on) {
        localRecord = on == 1;
    }

    /**
     * With local audio debugging on, the engine keeps a talked call's local audio in the log folder
     * of the project path: 8 kHz 16-bit mono WAV over the talk time (silence: this host has no
     * microphone).
     */
    static void keepLocalRecord(String linkedId, long seconds) {
        if (!localRecord || ShadowAppSdk.projectPath == null) {
            return;
        }
        File dir = new File(ShadowAppSdk.projectPath, "log");
        dir.mkdirs();
        int data = (int) Math.max(1, seconds) * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "audio_debug_" + linkedId + ".wav"))) {
            out.write(wav.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject conference(String id) {
        return Pbx.find("conferences", "id", id);
    }

    static JSONObject member(JSONObject conf, String number) {
        for (Object o : conf.getJSONArray("members")) {
            if (Objects.equals(((JSONObject) o).getString("number"), number)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** "number:status:mute-..." as ConferenceManager.initMemberStatus reads it (mute 3 = muted). */
    static String memberString(JSONObject conf) {
        StringBuilder b = new StringBuilder();
        for (Object o : conf.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            b.append(b.length() > 0 ? "-" : "").append(m.getString("number")).append(':')
                    .append(m.getIntValue("status")).append(':').append(m.getBooleanValue("muted") ? 3 : 4);
        }
        return b.toString();
    }

    static void memberStatus(JSONObject conf, JSONObject m, int status) {
        if (status <= 2 || status == 5) {
            m.put("status", status);
        }
        Object ctx = Pbx.listener;
        Pbx.later(10, () -> Pbx.raise("AppSdk2", "doConferenceStatusChange", ctx, conf.getString("id"), m.getString("number"), status));
    }

    /** Rings a member: extensions that answer calls and outside numbers join, others miss it. */
    static void ring(JSONObject conf, JSONObject m) {
        memberStatus(conf, m, 0);
        JSONObject ext = Pbx.find("extensions", "ext_num", m.getString("number"));
        boolean joins = ext == null || (ext.getBooleanValue("answers_calls") && ext.getIntValue("status") == 1);
        Pbx.later(300, () -> memberStatus(conf, m, joins ? 1 : 5));
    }

    static JSONObject addMember(JSONObject conf, String number) {
        JSONObject m = member(conf, number);
        if (m == null) {
            m = new JSONObject();
            m.put("number", number);
            m.put("muted", false);
            conf.getJSONArray("members").add(m);
        }
        return m;
    }

    /** The PBX calls the organiser into the room (auto-answered conference INVITE). */
    static void callIn(JSONObject conf) {
        JSONObject c = Pbx.newCall(conf.getString("id"), conf.getString("name"), "in");
        c.put("conf_id", conf.getString("id"));
        c.put("conf_info", "admin=" + conf.getString("admin") + "&id=" + conf.getString("id") + "&name=" + conf.getString("name"));
        c.put("members", memberString(conf));
        c.put("auto_answer", 1);
        Pbx.later(20, () -> Pbx.invite(c));
    }

    /** Starts a conference named {@code name} with the numbers given; answers its id. */
    @Implementation
    protected static ResultModel startConferenceBlock(String name, String[] numbers) {
        if (Pbx.account == null) {
            return Pbx.result(-9002000, null);
        }
        JSONObject conf = new JSONObject();
        conf.put("id", "c" + Pbx.newId());
        conf.put("name", name);
        conf.put("admin", Pbx.myNumber());
        conf.put("members", new JSONArray());
        addMember(conf, Pbx.myNumber()).put("status", 1);
        Pbx.list("conferences").add(conf);
        for (String n : numbers) {
            ring(conf, addMember(conf, n));
        }
        callIn(conf);
        return Pbx.result(0, conf.getString("id"));
    }

    /** The running conferences of the login extension, "id-id". */
    @Implementation
    protected static ResultModel getConferenceStatusBlock() {
        StringBuilder b = new StringBuilder();
        for (Object o : Pbx.list("conferences")) {
            JSONObject conf = (JSONObject) o;
            if (member(conf, Pbx.myNumber()) != null) {
                b.append(b.length() > 0 ? "-" : "").append(conf.getString("id"));
            }
        }
        return Pbx.result(0, b.toString());
    }

    @Implementation
    protected static ResultModel getConferenceInfoBlock(String id, String isOpen) {
        JSONObject conf = conference(id);
        return conf == null ? Pbx.result(1, null) : Pbx.result(0, memberString(conf));
    }

    @Implementation
    protected static int inviteConferenceMemberBlock(String id, String number) {
        JSONObject conf = conference(id);
        if (conf == null) {
            return 1;
        }
        ring(conf, addMember(conf, number));
        return 0;
    }

    @Implementation
    protected static int reinviteConferenceMemberBlock(String id, String number) {
        return inviteConferenceMemberBlock(id, number);
    }

    @Implementation
    protected static int kickConferenceMemberBlock(String id, String number) {
        JSONObject conf = conference(id);
        JSONObject m = conf == null ? null : member(conf, number);
        if (m == null) {
            return 1;
        }
        memberStatus(conf, m, 2);
        return 0;
    }

    @Implementation
    protected static int muteConferenceMemberBlock(String id, String number, boolean mute) {
        JSONObject conf = conference(id);
        JSONObject m = conf == null ? null : member(conf, number);
        if (m == null) {
            return 1;
        }
        m.put("muted", mute);
        memberStatus(conf, m, mute ? 3 : 4);
        return 0;
    }

    /** Mutes (or unmutes) everyone but the one given. */
    @Implementation
    protected static int muteAllConferenceMemberBlock(String id, String except, boolean mute) {
        JSONObject conf = conference(id);
        if (conf == null) {
            return 1;
        }
        for (Object o : conf.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (!Objects.equals(m.getString("number"), except) && m.getIntValue("status") == 1) {
                m.put("muted", mute);
                memberStatus(conf, m, mute ? 3 : 4);
            }
        }
        return 0;
    }

    @Implementation
    protected static int endConferenceBlock(String id, String callId) {
        JSONObject conf = conference(id);
        if (conf == null) {
            return 1;
        }
        Pbx.list("conferences").remove(conf);
        for (Object o : conf.getJSONArray("members")) {
            memberStatus(conf, (JSONObject) o, 2);
        }
        synchronized (Pbx.class) {
            for (JSONObject c : new java.util.ArrayList<>(Pbx.calls.values())) {
                if (id.equals(c.getString("conf_id"))) {
                    Pbx.later(20, () -> Pbx.hangUp(c, 200, "answer"));
                }
            }
        }
        return 0;
    }

    /** Back into a running room: the PBX calls the extension in again. */
    @Implementation
    protected static int returnConferenceBlock(String local, String id) {
        JSONObject conf = conference(id);
        if (conf == null) {
            return 1;
        }
        addMember(conf, Pbx.myNumber()).put("status", 1);
        callIn(conf);
        return 0;
    }
}
