package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

import log.Logger;

/**
 * Network state read from the ConnectivityManager. Network types as the SDK takes them:
 * 0 none, 1 other (ethernet, …), 2 mobile, 3 Wi-Fi.
 */
public class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_WIFI = 3;

    private static Context appContext;
    /** The network type seen by the last getNetworkType call; -1 before the first. */
    private static volatile int lastNetworkType = -1;

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == TYPE_MOBILE;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        int type;
        if (info == null || !info.isConnected()) {
            type = TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = TYPE_MOBILE;
        } else {
            type = TYPE_OTHER;
        }
        lastNetworkType = type;
        return type;
    }

    /**
     * The network type handed to the SDK's cached login.
     */
    public static int getLoginCache(Context context) {
        return getNetworkType(context);
    }

    public static int getNetworkInfo(Context context) {
        return getNetworkType(context);
    }

    /**
     * True when the current network type differs from the one seen by the previous check.
     */
    public static boolean isNetworkChanged(Context context) {
        int previous = lastNetworkType;
        int current = getNetworkType(context);
        return previous != -1 && previous != current;
    }

    /**
     * The first non-loopback IPv4 address of an interface that is up; "" when there is none.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "getLocalIp");
        }
        return "";
    }

    /**
     * Connection test: opens the url and logs the HTTP answer or the failure.
     */
    public static void checkUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            Logger.info("checkUrl %s -> %d", url, connection.getResponseCode());
        } catch (Exception e) {
            Logger.info("checkUrl %s failed: %s", url, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Logs the current network state: type, availability and local address.
     */
    public static void checkNetwork() {
        Context context = appContext;
        if (context == null) {
            Logger.info("checkNetwork localIp=%s", getLocalIp());
            return;
        }
        Logger.info("checkNetwork type=%d available=%b localIp=%s", getNetworkType(context),
                isNetworkAvailable(context), getLocalIp());
    }
}
