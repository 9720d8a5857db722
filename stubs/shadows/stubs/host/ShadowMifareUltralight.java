// Stand-in for an NFC tag in front of the phone: Robolectric's host has no NFC controller, so this
// shadow of android.nfc.tech.MifareUltralight answers page reads, page writes and raw commands from
// the memory of an NTAG216 (MIFARE Ultralight family) kept here. A write needs the tag's password
// first (PWD_AUTH), as on a tag whose protection starts at the first user page; a wrong password
// is refused. Tags are made with newTag and handed to the app in the intent the system sends
// (NfcAdapter.EXTRA_TAG).
package stubs.host;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(MifareUltralight.class)
public class ShadowMifareUltralight extends ShadowBasicTagTechnology {
    /** NTAG216: 231 pages of 4 bytes; pages 4 to 225 are user memory. */
    static final int PAGES = 231;
    static final int FIRST_USER_PAGE = 4;
    static final int LAST_USER_PAGE = 225;
    static final int NFC_A = 1;
    static final int MIFARE_ULTRALIGHT = 9;

    static final class Memory {
        final byte[] bytes = new byte[PAGES * MifareUltralight.PAGE_SIZE];
        byte[] password;
        byte[] pack;
    }

    static final Map<String, Memory> TAGS = new HashMap<>();

    @RealObject
    private MifareUltralight real;
    private boolean authenticated;

    /**
     * A tag with the given UID (first byte 0x04, NXP), password and acknowledgement, its user
     * memory holding {@code userData} from page 4.
     */
    public static synchronized Tag newTag(byte[] uid, byte[] password, byte[] pack, byte[] userData) {
        Memory m = new Memory();
        System.arraycopy(uid, 0, m.bytes, 0, Math.min(uid.length, 9));
        System.arraycopy(userData, 0, m.bytes, FIRST_USER_PAGE * MifareUltralight.PAGE_SIZE, userData.length);
        m.password = password.clone();
        m.pack = pack.clone();
        TAGS.put(key(uid), m);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", false);
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, uid),
                ClassParameter.from(int[].class, new int[]{NFC_A, MIFARE_ULTRALIGHT}),
                ClassParameter.from(Bundle[].class, new Bundle[]{nfcA, ultralight}),
                ClassParameter.from(long.class, 0L));
    }

    /** The tag's user memory as it is now (what a reader of the tag would find). */
    public static synchronized byte[] userMemory(Tag tag) {
        Memory m = TAGS.get(key(tag.getId()));
        return Arrays.copyOfRange(m.bytes, FIRST_USER_PAGE * MifareUltralight.PAGE_SIZE, (LAST_USER_PAGE + 1) * MifareUltralight.PAGE_SIZE);
    }

    private static String key(byte[] uid) {
        return new BigInteger(1, uid).toString(16);
    }

    private Memory memory() throws IOException {
        if (!real.isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        Memory m = TAGS.get(key(real.getTag().getId()));
        if (m == null) {
            throw new IOException("Tag was lost.");
        }
        return m;
    }

    @Implementation
    protected byte[] readPages(int pageOffset) throws IOException {
        Memory m = memory();
        byte[] out = new byte[4 * MifareUltralight.PAGE_SIZE];
        synchronized (ShadowMifareUltralight.class) {
            for (int i = 0; i < 4; i++) {
                int page = (pageOffset + i) % PAGES;
                System.arraycopy(m.bytes, page * MifareUltralight.PAGE_SIZE, out, i * MifareUltralight.PAGE_SIZE, MifareUltralight.PAGE_SIZE);
            }
        }
        return out;
    }

    @Implementation
    protected void writePage(int pageOffset, byte[] data) throws IOException {
        Memory m = memory();
        if (pageOffset < FIRST_USER_PAGE || pageOffset > LAST_USER_PAGE || !authenticated) {
            throw new IOException("Transceive failed");
        }
        synchronized (ShadowMifareUltralight.class) {
            System.arraycopy(data, 0, m.bytes, pageOffset * MifareUltralight.PAGE_SIZE, MifareUltralight.PAGE_SIZE);
        }
    }

    /** Raw commands: READ (0x30), WRITE (0xA2) and PWD_AUTH (0x1B), which answers the PACK. */
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        Memory m = memory();
        switch (data[0]) {
            case 0x30:
                return readPages(data[1] & 0xFF);
            case (byte) 0xA2:
                writePage(data[1] & 0xFF, Arrays.copyOfRange(data, 2, 6));
                return new byte[]{0x0A};
            case 0x1B:
                if (!Arrays.equals(Arrays.copyOfRange(data, 1, 5), m.password)) {
                    authenticated = false;
                    throw new IOException("Transceive failed");
                }
                authenticated = true;
                return m.pack.clone();
            default:
                throw new IOException("Transceive failed");
        }
    }
}
