package com.obtevel.hellodaemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for HelloDaemon's DaemonEnv (com.xdandroid.hellodaemon, shipped by the app renamed to
 * com.obtevel.hellodaemon; no artifact matches it): the keep-alive settings and the calls that
 * start and stop the work service. initialize, startServiceMayBind and sServiceClass are
 * HelloDaemon's own; the others are the app's copy's additions, named here by what they do.
 * <ul>
 * <li>initialize(app, serviceClass): initialise with the app context and the work service
 * (sServiceClass).</li>
 * <li>setNotificationActivity(activityClassName): the Activity the service's foreground
 * notification opens.</li>
 * <li>setShouldStopService(stop) / isShouldStopService(): set / read the "work should stop"
 * flag.</li>
 * <li>startServiceMayBind(serviceClass): start the service and bind to it; bound, it is restarted
 * when it dies.</li>
 * <li>stopServiceMayBind(serviceClass): unbind and stop it.</li>
 * <li>getRunningService(): the work service while it runs (null otherwise), for its foreground
 * notification.</li>
 * </ul>
 */
public final class DaemonEnv {

    static Context sApp;
    public static Class<? extends AbsWorkService> sServiceClass;
    static String sNotificationActivity;
    static volatile boolean sShouldStopService;
    static volatile AbsWorkService sRunning;
    static boolean sInitialized;

    private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE_MAP = new HashMap<>();

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        sInitialized = true;
    }

    public static void setNotificationActivity(String activityClassName) {
        sNotificationActivity = activityClassName;
    }

    public static void setShouldStopService(boolean shouldStop) {
        sShouldStopService = shouldStop;
    }

    public static boolean isShouldStopService() {
        return sShouldStopService;
    }

    public static Service getRunningService() {
        return sRunning;
    }

    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (!sInitialized) {
            return;
        }
        final Intent intent = new Intent(sApp, serviceClass);
        startServiceSafely(intent);
        synchronized (BIND_STATE_MAP) {
            if (BIND_STATE_MAP.containsKey(serviceClass)) {
                return;
            }
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The service died: start it again and bind anew, unless work was stopped.
                    synchronized (BIND_STATE_MAP) {
                        BIND_STATE_MAP.remove(serviceClass);
                    }
                    if (!sShouldStopService) {
                        startServiceMayBind(serviceClass);
                    }
                }
            };
            BIND_STATE_MAP.put(serviceClass, connection);
            sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void stopServiceMayBind(Class<? extends Service> serviceClass) {
        if (!sInitialized || serviceClass == null) {
            return;
        }
        ServiceConnection connection;
        synchronized (BIND_STATE_MAP) {
            connection = BIND_STATE_MAP.remove(serviceClass);
        }
        if (connection != null) {
            try {
                sApp.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // not bound any more
            }
        }
        sApp.stopService(new Intent(sApp, serviceClass));
    }

    static void startServiceSafely(Intent intent) {
        if (!sInitialized) {
            return;
        }
        try {
            sApp.startService(intent);
        } catch (Exception ignored) {
            // e.g. not allowed from the background; the binding keeps trying
        }
    }
}
