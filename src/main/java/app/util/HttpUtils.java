package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.net.Headers;

/**
 * HTTP header helpers: dates in the HTTP format, how long a response may be cached, and the
 * parameters of a header value.
 */
public class HttpUtils {
    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** A time in milliseconds as an HTTP date (RFC 1123, GMT). */
    public static String formatHttpDate(long millis) {
        return httpDateFormat().format(new Date(millis));
    }

    /** An HTTP date in milliseconds; 0 when absent or unreadable. */
    public static long parseHttpDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return httpDateFormat().parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Until when (milliseconds) a response may be served from the cache: now plus Cache-Control's
     * max-age, else its Expires time; 0 when it must not be (no-cache, no-store, or neither).
     */
    public static long getCacheMaxAge(Headers headers) {
        String cacheControl = null;
        for (String value : headers.getValues("Cache-Control")) {
            cacheControl = cacheControl == null ? value : cacheControl + "," + value;
        }
        if (cacheControl != null) {
            Long maxAge = null;
            for (String token : cacheControl.split(",")) {
                token = token.trim().toLowerCase(Locale.US);
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return 0;
                }
                if (token.startsWith("max-age=") && maxAge == null) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
            if (maxAge != null) {
                long seconds = maxAge;
                return seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
            }
        }
        for (String expires : headers.getValues("Expires")) {
            long time = parseHttpDate(expires);
            return time > System.currentTimeMillis() ? time : 0;
        }
        return 0;
    }

    /** A parameter of a header value ("text/html; charset=utf-8", "charset"), or def. */
    public static String getParam(String value, String name, String def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        for (String part : value.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(name)) {
                return pair[1].trim().replace("\"", "");
            }
        }
        return def;
    }
}
