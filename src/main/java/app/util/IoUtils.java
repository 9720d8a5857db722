package app.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.net.ExecutionResult;

/**
 * Stream helpers of the HTTP stack.
 */
public class IoUtils {

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Closes the body of a response, if it has one. */
    public static void close(ExecutionResult result) {
        if (result != null && result.getStream() != null) {
            try {
                result.getStream().close();
            } catch (IOException ignored) {
                // nothing left to read
            }
        }
    }

    /** Text of bytes in a charset; UTF-8 when the charset is empty or unknown. */
    public static String decode(byte[] data, String charset) {
        Charset cs = StandardCharsets.UTF_8;
        if (!TextUtils.isEmpty(charset) && Charset.isSupported(charset)) {
            cs = Charset.forName(charset);
        }
        return new String(data, cs);
    }
}
