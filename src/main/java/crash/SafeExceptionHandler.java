/*
 * Runs a subclass's error, shutdown, fatal and uncaught-exception hooks so that anything a hook
 * throws is printed instead of propagating. Each final package-private entry point calls its
 * matching abstract hook inside a catch of Throwable.
 */
package crash;

public abstract class SafeExceptionHandler {

    /**
     * Catching Throwable stops even an Error thrown inside onError from reaching the caller.
     */
    final void handleError(Throwable e) {
        try {
            onError(e);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    final void handleShutdown() {
        try {
            onShutdown();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    final void handleFatal(Throwable e) {
        try {
            onFatal(e);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    final void handleUncaught(Thread th, Throwable e) {
        try {
            onUncaught(th, e);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected abstract void onError(Throwable e);

    protected abstract void onShutdown();

    protected abstract void onFatal(Throwable e);

    protected abstract void onUncaught(Thread th, Throwable e);
}
