package com.obtevel.hellodaemon;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for HelloDaemon's AbsWorkService (com.xdandroid.hellodaemon, shipped by the app renamed
 * to com.obtevel.hellodaemon with obfuscated members; no artifact matches it): a sticky service that
 * runs the app's keep-alive work. On each start it asks f (should the work stop?): if so it runs j
 * (stop work), otherwise, unless a (is the work running?) says it already runs, h (start work).
 * When it is destroyed or its task removed, d (service killed) is told and, unless work was
 * stopped, the service is started again. b answers bindings.
 */
public abstract class AbsWorkService extends Service {

    private static final int HASH_CODE = 1;

    private boolean firstStarted = true;

    /** Should the work stop? null: leave it as it is. */
    public abstract Boolean f(Intent intent, int flags, int startId);

    /** Start the work. */
    public abstract void h(Intent intent, int flags, int startId);

    /** Stop the work. */
    public abstract void j(Intent intent, int flags, int startId);

    /** Is the work running? null: unknown. */
    public abstract Boolean a(Intent intent, int flags, int startId);

    /** Binding: the binder to hand out. */
    public abstract IBinder b(Intent intent, Void alwaysNull);

    /** The service was destroyed or its task removed. */
    public abstract void d(Intent rootIntent);

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.sRunning = this;
    }

    protected int onStart(Intent intent, int flags, int startId) {
        Boolean shouldStopService = f(intent, flags, startId);
        if (shouldStopService != null) {
            if (shouldStopService) {
                stopWork(intent, flags, startId);
            } else {
                startWork(intent, flags, startId);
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

    private void startWork(Intent intent, int flags, int startId) {
        Boolean shouldStopService = f(intent, flags, startId);
        if (shouldStopService != null && shouldStopService) {
            return;
        }
        Boolean workRunning = a(intent, flags, startId);
        if (workRunning != null && workRunning) {
            return;
        }
        h(intent, flags, startId);
    }

    private void stopWork(Intent intent, int flags, int startId) {
        j(intent, flags, startId);
    }

    private Notification buildNotification() {
        Notification notification = new Notification();
        if (a_2.sNotificationActivity != null) {
            Intent open = new Intent().setClassName(getPackageName(), a_2.sNotificationActivity)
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
        return b(intent, null);
    }

    protected void onEnd(Intent rootIntent) {
        d(rootIntent);
        if (!a_2.sInitialized || a_2.sShouldStopService) {
            return;
        }
        a_2.i(a_2.b);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        if (a_2.sRunning == this) {
            a_2.sRunning = null;
        }
        onEnd(null);
        super.onDestroy();
    }
}
