/*
 * Encrypts and decrypts text with AES-CBC under a key built once from a secret, and gives an MD5
 * hex digest. decrypt reads back the layout that encrypt writes: the IV in the first 16 bytes,
 * then the cipher text, all Base64-encoded without line breaks.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES under a key derived from the given secret (its SHA-256). The result is
 * Base64 text of a random IV followed by the cipher text. digest gives the MD5 of a text in hex.
 */
public class StringCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private final SecretKeySpec key;

    public StringCipher(String secret) {
        // SHA-256 yields 32 bytes, so the key is an AES-256 key whatever the length of the secret.
        key = new SecretKeySpec(hash("SHA-256", secret), "AES");
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A fresh IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The IV goes first and the body is copied in after it; for "abc", padding gives a 16-byte
        // body, so out is 32 bytes and the Base64 text is 44 characters.
        byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
        System.arraycopy(body, 0, out, IV_SIZE, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_SIZE));
        return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    public static String digest(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash("MD5", text)) {
            // Masking with 0xff keeps a negative byte to two hex digits, so -1 gives "ff"; the
            // 16-byte MD5 always gives 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hash(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
