package stubs.pbx;

import android.nfc.Tag;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import stubs.host.ShadowMifareUltralight;

/**
 * Stand-in for the NFC tag on the PBX appliance (pbx.json's "appliance"): the appliance writes its
 * device data and network settings to the tag as a two-byte length and a UTF-8 JSON object
 * {"sn", "readonly", "basic", "network"}, and protects it with a password taken from the tag's UID
 * (the first four bytes of its SHA-256; the next two are the acknowledgement). {@link #read} is
 * what the appliance finds on its tag afterwards.
 */
public final class ApplianceTag {

    private ApplianceTag() {
    }

    static JSONObject appliance() {
        return Pbx.data().getJSONObject("appliance");
    }

    /** The appliance locks its tag against configuration from a phone, or opens it again. */
    public static void lock(boolean locked) {
        appliance().put("readonly", locked);
    }

    /** The appliance's tag as the phone's NFC controller hands it over. */
    public static Tag tag() {
        JSONObject a = appliance();
        JSONObject content = new JSONObject(true);
        content.put("sn", Pbx.server().getString("sn"));
        content.put("readonly", a.getBooleanValue("readonly"));
        content.put("basic", a.getJSONObject("basic"));
        content.put("network", a.getJSONObject("network"));
        byte[] json = content.toJSONString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[json.length + 2];
        data[0] = (byte) (json.length >> 8);
        data[1] = (byte) json.length;
        System.arraycopy(json, 0, data, 2, json.length);
        byte[] uid = uid();
        byte[] secret;
        try {
            secret = MessageDigest.getInstance("SHA-256").digest(uid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ShadowMifareUltralight.newTag(uid, Arrays.copyOfRange(secret, 0, 4), Arrays.copyOfRange(secret, 4, 6), data);
    }

    static byte[] uid() {
        byte[] b = new BigInteger(appliance().getString("uid"), 16).toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** The content the tag holds now, as the appliance reads it. */
    public static JSONObject read(Tag tag) {
        byte[] m = ShadowMifareUltralight.userMemory(tag);
        int length = ((m[0] & 0xFF) << 8) | (m[1] & 0xFF);
        return JSONObject.parseObject(new String(m, 2, length, StandardCharsets.UTF_8));
    }
}
