package com.tencent.wcdb.support;

/**
 * Stand-in for WCDB's com.tencent.wcdb.support.OperationCanceledException (WCDB for Android,
 * com.tencent.wcdb:wcdb-android): thrown when an operation is cancelled through its cancellation
 * signal. Only the no-argument constructor is used (cancel.CancelSignal).
 */
public class OperationCanceledException extends RuntimeException {

    public OperationCanceledException() {
        this(null);
    }

    public OperationCanceledException(String message) {
        super(message != null ? message : "The operation has been canceled.");
    }
}
