package com.obtevel.hellodaemon;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for HelloDaemon's AbsWorkService (com.xdandroid.hellodaemon, shipped by the app renamed
 * to com.obtevel.hellodaemon; no artifact matches it): a sticky service that runs the app's
 * keep-alive work. On each start it asks shouldStopService: if so it runs stopWork, otherwise,
 * unless isWorkRunning says it already runs, startWork. When it is destroyed or its task removed,
 * onServiceKilled is told and, unless work was stopped, the service is started again.
 * onBind(intent, null) answers bindings.
 */
public abstract class AbsWorkService extends Service {

    private static final int HASH_CODE = 1;

    private boolean firstStarted = true;

    /** Should the work stop? null: leave it as it is. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    /** Start the work. */
    public abstract void startWork(Intent intent, int flags, int startId);

    /** Stop the work. */
    public abstract void stopWork(Intent intent, int flags, int startId);

    /** Is the work running? null: unknown. */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    /** Binding: the binder to hand out. */
    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** The service was destroyed or its task removed. */
    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonEnv.sRunning = this;
    }

    protected int onStart(Intent intent, int flags, int startId) {
        Boolean shouldStopService = shouldStopService(intent, flags, startId);
        if (shouldStopService != null) {
            if (shouldStopService) {
                stopService(intent, flags, startId);
            } else {
                startService(intent, flags, startId);
            }
        }
        if (firstStarted) {
            firstStarted = false;
            // Before Android 7.1 a foreground service could run without a visible notification.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                startForeground(HASH_CODE, buildNotification());
            }
        }
        return START_STICKY;
    }

    private void startService(Intent intent, int flags, int startId) {
        Boolean shouldStopService = shouldStopService(intent, flags, startId);
        if (shouldStopService != null && shouldStopService) {
            return;
        }
        Boolean workRunning = isWorkRunning(intent, flags, startId);
        if (workRunning != null && workRunning) {
            return;
        }
        startWork(intent, flags, startId);
    }

    private void stopService(Intent intent, int flags, int startId) {
        stopWork(intent, flags, startId);
    }

    private Notification buildNotification() {
        Notification notification = new Notification();
        if (DaemonEnv.sNotificationActivity != null) {
            Intent open = new Intent().setClassName(getPackageName(), DaemonEnv.sNotificationActivity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        }
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    protected void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!DaemonEnv.sInitialized || DaemonEnv.sShouldStopService) {
            return;
        }
        DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        if (DaemonEnv.sRunning == this) {
            DaemonEnv.sRunning = null;
        }
        onEnd(null);
        super.onDestroy();
    }
}
