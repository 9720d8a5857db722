package app.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import log.Logger;

/**
 * Reads and writes the PBX's NFC tag, an NTAG (MIFARE Ultralight family) protected by a
 * password. User memory starts at page 4 and holds a two-byte big-endian length followed by that
 * many bytes of UTF-8 JSON: {"sn": serial, "readonly": bool, "basic": {...}, "network": {...}}.
 * The password and its acknowledgement are the first six bytes of the SHA-256 of the tag's UID.
 * The network settings last read or written for a serial number are kept in preferences under
 * that serial number, where the write page takes its initial values from.
 */
public final class MifareUltralightHelper {
    private static final int FIRST_USER_PAGE = 4;
    private static final byte CMD_PWD_AUTH = 0x1B;

    /** Told the percentage done while a tag is read or written. */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private MifareUltralightHelper() {
    }

    public static boolean hasNfcAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Sends PWD_AUTH with the tag's password and checks the acknowledgement it answers. A tag
     * that refuses the password answers with an error, which reads as false.
     */
    public static boolean authenticate(MifareUltralight mfu) {
        byte[] secret = secretOf(mfu.getTag().getId());
        byte[] command = new byte[]{CMD_PWD_AUTH, secret[0], secret[1], secret[2], secret[3]};
        try {
            byte[] pack = mfu.transceive(command);
            return pack != null && pack.length >= 2 && pack[0] == secret[4] && pack[1] == secret[5];
        } catch (IOException e) {
            Logger.info("authenticate refused: %s", e.toString());
            return false;
        }
    }

    /**
     * Reads the tag's content. The result is unsuccessful when the tag cannot be read or its
     * content is not the PBX's.
     */
    public static NfcReadResult readTag(MifareUltralight mfu, ProgressListener listener) {
        NfcReadResult result = new NfcReadResult();
        try {
            JSONObject content = readContent(mfu, listener);
            result.setSerialNo(content.getString("sn"));
            result.setReadOnly(content.getBooleanValue("readonly"));
            JSONObject basic = content.getJSONObject("basic");
            JSONObject network = content.getJSONObject("network");
            result.setDeviceData(basic == null ? "{}" : basic.toJSONString());
            result.setNetworkData(network == null ? "{}" : network.toJSONString());
            result.setSuccess(result.getSerialNo() != null);
            if (result.isSuccess()) {
                PreferenceUtils.putString(result.getSerialNo(), result.getNetworkData());
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("readTag failed: %s", e.toString());
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Writes new network settings to the tag of the given serial number.
     *
     * @return 0 written, -1 the tag belongs to another device, -2 password refused, -3 the tag is
     * locked against configuration, -4 the tag could not be read or written
     */
    public static int writeTag(MifareUltralight mfu, String networkData, String serialNo, ProgressListener listener) {
        // The write page hands over the tag as the system gave it, not yet connected.
        boolean connectedHere = !mfu.isConnected();
        try {
            if (connectedHere) {
                mfu.connect();
            }
            return writeConnected(mfu, networkData, serialNo, listener);
        } catch (IOException e) {
            Logger.error("writeTag connect failed: %s", e.toString());
            return -4;
        } finally {
            if (connectedHere) {
                try {
                    mfu.close();
                } catch (IOException ignored) {
                    // the tag has left the field
                }
            }
        }
    }

    private static int writeConnected(MifareUltralight mfu, String networkData, String serialNo, ProgressListener listener) {
        if (!authenticate(mfu)) {
            return -2;
        }
        JSONObject content;
        try {
            content = readContent(mfu, null);
        } catch (IOException | RuntimeException e) {
            Logger.error("writeTag read failed: %s", e.toString());
            return -4;
        }
        if (content == null || serialNo == null || !serialNo.equals(content.getString("sn"))) {
            return -1;
        }
        if (content.getBooleanValue("readonly")) {
            return -3;
        }
        content.put("network", JSON.parseObject(networkData));
        byte[] json = content.toJSONString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[roundUpToPage(json.length + 2)];
        data[0] = (byte) (json.length >> 8);
        data[1] = (byte) json.length;
        System.arraycopy(json, 0, data, 2, json.length);
        int pages = data.length / MifareUltralight.PAGE_SIZE;
        try {
            for (int i = 0; i < pages; i++) {
                mfu.writePage(FIRST_USER_PAGE + i, Arrays.copyOfRange(data, i * MifareUltralight.PAGE_SIZE, (i + 1) * MifareUltralight.PAGE_SIZE));
                if (listener != null) {
                    listener.onProgress((i + 1) * 100 / pages);
                }
            }
        } catch (IOException e) {
            Logger.error("writeTag failed: %s", e.toString());
            return -4;
        }
        PreferenceUtils.putString(serialNo, networkData);
        return 0;
    }

    private static JSONObject readContent(MifareUltralight mfu, ProgressListener listener) throws IOException {
        // readPages answers four pages (16 bytes) at a time.
        byte[] first = mfu.readPages(FIRST_USER_PAGE);
        int length = ((first[0] & 0xFF) << 8) | (first[1] & 0xFF);
        int total = length + 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(roundUpToPage(total) + 16);
        out.write(first, 0, first.length);
        int page = FIRST_USER_PAGE + 4;
        while (out.size() < total) {
            out.write(mfu.readPages(page));
            page += 4;
            if (listener != null) {
                listener.onProgress(Math.min(100, out.size() * 100 / total));
            }
        }
        if (listener != null) {
            listener.onProgress(100);
        }
        String json = new String(out.toByteArray(), 2, length, StandardCharsets.UTF_8);
        return JSON.parseObject(json);
    }

    private static int roundUpToPage(int size) {
        int pageSize = MifareUltralight.PAGE_SIZE;
        return (size + pageSize - 1) / pageSize * pageSize;
    }

    private static byte[] secretOf(byte[] uid) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(uid);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
