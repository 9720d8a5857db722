package com.wanjian.cockroach;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for Cockroach's com.wanjian.cockroach.Cockroach (com.wanjian:cockroach, not served
 * here). install makes itself the default uncaught-exception handler. Every uncaught exception goes
 * to the ExceptionHandler; when it killed the main thread, the main looper is restarted in "safe
 * mode": it loops again, and each exception it throws from then on is reported as a bandage
 * exception instead of killing the process. A crash thrown from Choreographer (drawing) is also
 * reported as a possible black screen.
 */
public final class Cockroach {

    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled;

    private Cockroach() {
    }

    public static synchronized void install(Context ctx, ExceptionHandler exceptionHandler) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        sExceptionHandler = exceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (sExceptionHandler != null) {
                sExceptionHandler.uncaughtExceptionHappened(thread, throwable);
            }
            if (thread == Looper.getMainLooper().getThread()) {
                isChoreographerException(throwable);
                safeMode();
            }
        });
    }

    private static void safeMode() {
        if (sExceptionHandler != null) {
            sExceptionHandler.enterSafeMode();
        }
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                isChoreographerException(e);
                if (sExceptionHandler != null) {
                    sExceptionHandler.bandageExceptionHappened(e);
                }
            }
        }
    }

    private static void isChoreographerException(Throwable e) {
        if (e == null || sExceptionHandler == null) {
            return;
        }
        StackTraceElement[] elements = e.getStackTrace();
        if (elements == null) {
            return;
        }
        for (int i = elements.length - 1; i > -1; i--) {
            if (elements.length - i > 20) {
                return;
            }
            StackTraceElement element = elements[i];
            if ("android.view.Choreographer".equals(element.getClassName())
                    && "Choreographer.java".equals(element.getFileName())
                    && "doFrame".equals(element.getMethodName())) {
                sExceptionHandler.mayBeBlackScreen(e);
                return;
            }
        }
    }
}
