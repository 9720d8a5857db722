package com.wanjian.cockroach;

/**
 * Stand-in for Cockroach's com.wanjian.cockroach.ExceptionHandler (com.wanjian:cockroach, not
 * served here): the app's hooks into Cockroach's crash handling. Cockroach calls the package-private
 * entry points, which keep an exception thrown by a hook from escaping into the crash handler.
 */
public abstract class ExceptionHandler {

    final void uncaughtExceptionHappened(Thread thread, Throwable throwable) {
        try {
            onUncaughtExceptionHappened(thread, throwable);
        } catch (Throwable ignored) {
            // a hook must not take the handler down
        }
    }

    final void bandageExceptionHappened(Throwable throwable) {
        try {
            onBandageExceptionHappened(throwable);
        } catch (Throwable ignored) {
            // a hook must not take the handler down
        }
    }

    final void enterSafeMode() {
        try {
            onEnterSafeMode();
        } catch (Throwable ignored) {
            // a hook must not take the handler down
        }
    }

    final void mayBeBlackScreen(Throwable throwable) {
        try {
            onMayBeBlackScreen(throwable);
        } catch (Throwable ignored) {
            // a hook must not take the handler down
        }
    }

    /** Any thread died of an uncaught exception. */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** The main looper threw while running in safe mode; the exception was swallowed. */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /** The main thread crashed; from now on its looper runs guarded. */
    protected abstract void onEnterSafeMode();

    /** The crash came from drawing (Choreographer), so the screen may stay black. */
    protected abstract void onMayBeBlackScreen(Throwable throwable);
}
