package cancel;

import com.tencent.wcdb.support.OperationCanceledException;

/**
 * Cancellation is one-way: once cancelled is set it never returns to false.
 */
public final class CancelSignal {

    private boolean cancelled;
    private CancelListener listener;
    private boolean cancelling;

    private void waitUntilNotCancelling() {
        // Loops to survive spurious wakeups; interrupts are swallowed, so this waits until
        // cancel() has finished.
        while (cancelling) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    /**
     * Cancels the operation and signals the cancellation listener, if any.
     */
    public void cancel() {
        CancelListener cancelListener;
        synchronized (this) {
            if (cancelled) {
                // Repeated cancel calls do nothing, so the listener fires at most once from here.
                return;
            }
            cancelled = true;
            cancelling = true;
            cancelListener = listener;
        }
        // The listener is called outside the lock; waiters are released afterwards.
        try {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } finally {
            synchronized (this) {
                cancelling = false;
                notifyAll();
            }
        }
    }

    /**
     * Returns true if the operation has been cancelled.
     *
     * @return True if the operation has been cancelled.
     */
    public boolean isCanceled() {
        synchronized (this) {
            return cancelled;
        }
    }


    public void setListener(CancelListener newListener) {
        synchronized (this) {
            // Blocks while cancel() is running the listener, so the listener is never swapped
            // mid-callback.
            waitUntilNotCancelling();

            if (listener == newListener) {
                return;
            }
            listener = newListener;
            if (!cancelled || newListener == null) {
                return;
            }
        }
        // A listener set after cancellation is invoked immediately, outside the lock.
        newListener.onCancel();
    }


    public interface CancelListener {

        void onCancel();
    }

    public void throwIfCanceled() {
        if (isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
