/*
 * Keeps the Bugly settings in static fields and, once initCrashReport has run, turns each Java
 * exception into a local text report with a header of app ID, type, time, device ID, model and
 * thread, then one extra.key line per extra map entry, the stack trace, and any extra data decoded
 * as UTF-8. Unlike Bugly, nothing is sent over the network. A second initCrashReport only updates
 * the settings and does not install another handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Bugly's com.tencent.bugly.crashreport.CrashReport (com.tencent.bugly:crashreport;
 * the real one uploads to Tencent's servers, which can't be reached here). initCrashReport installs
 * a handler for uncaught Java exceptions that chains to the handler installed before it;
 * postCatchedException reports a caught one. Each report asks the strategy's CrashHandleCallback
 * for its extra map and extra data and is written, instead of uploaded, as one text file under
 * {@code <files dir>/bugly/}.
 */
public class CrashReport {

    private static Context appContext;
    private static String appId;
    private static UserStrategy userStrategy;
    private static String deviceId;
    private static boolean initialized;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CrashReport.appId = appId;
        userStrategy = strategy != null ? strategy : new UserStrategy(context);
        if (userStrategy.deviceId != null && deviceId == null) {
            deviceId = userStrategy.deviceId;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            report(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void postCatchedException(Throwable throwable) {
        if (!initialized || throwable == null) {
            return;
        }
        report(CrashHandleCallback.CRASHTYPE_JAVA_CATCH, Thread.currentThread(), throwable);
    }

    public static void setDeviceId(Context context, String id) {
        deviceId = id;
    }

    private static synchronized void report(int crashType, Thread thread, Throwable throwable) {
        String errorType = throwable.getClass().getName();
        String errorMessage = String.valueOf(throwable.getMessage());
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));

        Map<String, String> extraMap = null;
        byte[] extraData = null;
        CrashHandleCallback callback = userStrategy != null ? userStrategy.crashHandleCallback : null;
        if (callback != null) {
            try {
                extraMap = callback.onCrashHandleStart(crashType, errorType, errorMessage, stack.toString());
                extraData = callback.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, stack.toString());
            } catch (Throwable ignored) {
                // a failing callback must not lose the report
            }
        }

        long now = System.currentTimeMillis();
        StringBuilder text = new StringBuilder();
        text.append("appId: ").append(appId).append('\n');
        text.append("type: ").append(crashType == CrashHandleCallback.CRASHTYPE_JAVA_CRASH ? "java crash" : "java caught").append('\n');
        text.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))).append('\n');
        text.append("deviceId: ").append(deviceId).append('\n');
        text.append("deviceModel: ").append(userStrategy != null && userStrategy.deviceModel != null
                ? userStrategy.deviceModel : Build.MODEL).append('\n');
        text.append("process: ").append(Process.myPid()).append(", thread: ").append(thread.getName()).append('\n');
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                text.append("extra.").append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        text.append('\n').append(stack);
        if (extraData != null) {
            text.append("\nextra data:\n").append(new String(extraData, StandardCharsets.UTF_8)).append('\n');
        }

        File dir = new File(appContext.getFilesDir(), "bugly");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "crash_" + now + "_" + crashType + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // nowhere else to report to
        }
    }

    /**
     * What the app tells Bugly about itself before init.
     */
    public static class UserStrategy {

        private String deviceModel;
        private String deviceId;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDeviceID(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }
    }

    /**
     * Asked for extra fields (a map) and extra data (bytes) while a report is written.
     */
    public static class CrashHandleCallback {

        public static final int CRASHTYPE_JAVA_CRASH = 0;
        public static final int CRASHTYPE_JAVA_CATCH = 1;

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
