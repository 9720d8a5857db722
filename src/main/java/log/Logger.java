package log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's one logging facade: String.format-style messages written through android.util.Log.
 */
public final class Logger {
    private static final String TAG = "Linkus";
    private static volatile boolean mainProcess = true;
    private static volatile String logDir;

    private Logger() {
    }

    /** Called once at start with the process kind and the folder the log files go to. */
    public static void init(boolean isMainProcess, String dir) {
        mainProcess = isMainProcess;
        logDir = dir;
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static String tag() {
        return mainProcess ? TAG : TAG + ":sub";
    }

    public static void debug(String msg, Object... args) {
        Log.d(tag(), format(msg, args));
    }

    public static void d(String msg, Object... args) {
        debug(msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        debug(msg, args);
    }

    public static void info(String msg, Object... args) {
        Log.i(tag(), format(msg, args));
    }

    public static void i(String msg, Object... args) {
        info(msg, args);
    }

    public static void j(String json) {
        info(json);
    }

    public static void log(String msg, Object... args) {
        info(msg, args);
    }

    public static void logFormat(String msg, Object... args) {
        info(msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        info(msg, args);
    }

    public static void print(String msg, Object... args) {
        info(msg, args);
    }

    public static void printFormat(String msg, Object... args) {
        info(msg, args);
    }

    public static void warn(String msg, Object... args) {
        Log.w(tag(), format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(tag(), format(msg, args));
    }

    public static void error(Throwable t, String msg, Object... args) {
        Log.e(tag(), format(msg, args), t);
    }

    public static void error(Throwable t) {
        Log.e(tag(), String.valueOf(t.getMessage()), t);
    }

    public static void exception(Throwable t, String msg, Object... args) {
        error(t, msg, args);
    }

    public static void logError(Throwable t, String msg, Object... args) {
        error(t, msg, args);
    }
}
