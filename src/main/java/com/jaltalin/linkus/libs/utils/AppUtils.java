package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.system.Os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's version, the device description, and process diagnostics (threads, open file
 * descriptors, memory) read from /proc for crash and problem reports.
 */
public class AppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** App version and every public field of android.os.Build, by name. */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("versionName", getVersionName(context));
        info.put("versionCode", String.valueOf(getVersionCode(context)));
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        Map<String, String> build = new TreeMap<>();
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                build.put(field.getName(), value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value));
            } catch (Exception ignored) {
                // a field that can't be read is left out
            }
        }
        info.putAll(build);
        return info;
    }

    /** One "key=value" line per entry. */
    public static String formatDeviceInfo(Map<String, String> info) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }

    /** Memory of the VM and the process's thread and file-descriptor counts. */
    public static String getRuntimeInfo() {
        Runtime runtime = Runtime.getRuntime();
        return "maxMemory=" + runtime.maxMemory() / 1024 + "KB"
                + " totalMemory=" + runtime.totalMemory() / 1024 + "KB"
                + " freeMemory=" + runtime.freeMemory() / 1024 + "KB"
                + " threads=" + getThreadCount()
                + " fds=" + getFdCount();
    }

    /** The crash report's extra fields. */
    public static Map<String, String> getExtraInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("Runtime", getRuntimeInfo());
        map.put("ProcessStatus", getProcessStatus());
        return map;
    }

    /** The crash report's extra data: process status, runtime and open files. */
    public static String getExtraDataString() {
        return "ProcessStatus:\n" + getProcessStatus() + "\nRuntime:\n" + getRuntimeInfo() + "\nFD:\n" + getFdDetail();
    }

    public static int getThreadCount() {
        return Thread.getAllStackTraces().size();
    }

    private static File[] fds() {
        File[] files = new File("/proc/" + Process.myPid() + "/fd").listFiles();
        return files == null ? new File[0] : files;
    }

    /** How many file descriptors the process holds open. */
    public static int getFdCount() {
        return fds().length;
    }

    /** Open file descriptors grouped by what they point at, with counts. */
    public static String getFdInfo() {
        Map<String, Integer> counts = new TreeMap<>();
        for (File fd : fds()) {
            String target = linkTarget(fd);
            int colon = target.indexOf(':');
            String kind = target.startsWith("/") ? target : (colon > 0 ? target.substring(0, colon) : target);
            Integer old = counts.get(kind);
            counts.put(kind, old == null ? 1 : old + 1);
        }
        StringBuilder builder = new StringBuilder("FDCounts=" + getFdCount() + "\n");
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            builder.append(entry.getValue()).append(' ').append(entry.getKey()).append('\n');
        }
        return builder.toString();
    }

    /** Every open file descriptor and its target, one per line. */
    public static String getFdDetail() {
        StringBuilder builder = new StringBuilder();
        for (File fd : fds()) {
            builder.append(fd.getName()).append(" -> ").append(linkTarget(fd)).append('\n');
        }
        return builder.toString();
    }

    /** Open files of the process, as lsof lists them (descriptor and path). */
    public static String getLsofDetail() {
        StringBuilder builder = new StringBuilder();
        for (File fd : fds()) {
            String target = linkTarget(fd);
            if (target.startsWith("/")) {
                builder.append(fd.getName()).append(' ').append(target).append('\n');
            }
        }
        return builder.toString();
    }

    /** The contents of /proc/self/status. */
    public static String getProcessStatus() {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (Exception e) {
            builder.append(e);
        }
        return builder.toString();
    }

    private static String linkTarget(File fd) {
        try {
            return Os.readlink(fd.getAbsolutePath());
        } catch (Exception e) {
            return "?";
        }
    }
}
