/*
 * Each message is formatted once. If init has given a folder, the line is appended to sys.log with
 * a timestamp, level letter and tag. The same text is then returned to the matching
 * android.util.Log call. Until a folder is set, lines go to logcat only. File writes are
 * serialized on the class lock so lines from different threads do not interleave. The short
 * aliases just forward to debug, info, warn or error.
 */
package log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's one logging facade: String.format-style messages written through android.util.Log and,
 * once init has named the log folder, appended to its sys.log (the file the app rolls over at start
 * and a bug report sends).
 */
public final class Logger {
    private static final String TAG = "Linkus";
    /**
     * Volatile because init may run on a different thread from the callers that read these fields.
     */
    private static volatile boolean mainProcess = true;
    private static volatile String logDir;

    private Logger() {
    }

    /** Called once at start with the process kind and the folder the log files go to. */
    public static void init(boolean isMainProcess, String dir) {
        mainProcess = isMainProcess;
        logDir = dir;
    }

    /**
     * If the pattern and arguments do not match, the pattern is kept and each argument appended.
     * For example, format("id %d", "x") gives "id %d x" instead of throwing.
     */
    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no arguments nothing is formatted, so a literal "%" in the message is left as is.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // Locale.US keeps digits and decimal marks the same whatever the device language.
            return String.format(Locale.US, msg, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static String write(char level, String text) {
        // Read once into a local so a concurrent init cannot change the folder between the null
        // check and the write.
        String dir = logDir;
        if (dir != null) {
            synchronized (Logger.class) {
                try (FileWriter out = new FileWriter(dir + "/sys.log", true)) {
                    out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + level + "/" + tag() + ": " + text + "\n");
                } catch (IOException ignored) {
                    // the folder is gone (logged out, storage removed): the line goes to logcat only
                }
            }
        }
        return text;
    }

    private static String tag() {
        // Non-main processes get a ":sub" suffix so their lines can be told apart in logcat and
        // the file.
        return mainProcess ? TAG : TAG + ":sub";
    }

    public static void debug(String msg, Object... args) {
        Log.d(tag(), write('D', format(msg, args)));
    }

    public static void d(String msg, Object... args) {
        debug(msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        debug(msg, args);
    }

    public static void info(String msg, Object... args) {
        Log.i(tag(), write('I', format(msg, args)));
    }

    public static void i(String msg, Object... args) {
        info(msg, args);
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
        Log.w(tag(), write('W', format(msg, args)));
    }

    public static void error(String msg, Object... args) {
        Log.e(tag(), write('E', format(msg, args)));
    }

    public static void error(Throwable t, String msg, Object... args) {
        String text = format(msg, args);
        // The file gets the stack trace as text, while logcat receives the Throwable itself.
        write('E', text + "\n" + Log.getStackTraceString(t));
        Log.e(tag(), text, t);
    }

    public static void error(Throwable t) {
        // A throwable without a message logs "null"; String.valueOf keeps the logcat message
        // argument non-null.
        write('E', t.getMessage() + "\n" + Log.getStackTraceString(t));
        Log.e(tag(), String.valueOf(t.getMessage()), t);
    }

    public static void exception(Throwable t, String msg, Object... args) {
        error(t, msg, args);
    }

    public static void logError(Throwable t, String msg, Object... args) {
        error(t, msg, args);
    }
}
