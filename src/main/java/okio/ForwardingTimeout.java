/*
 * Wraps another Timeout and forwards each overridden call to it. Unlike ForwardingSink, the
 * delegate can be swapped after construction through setDelegate, and later calls then go to the
 * new one.
 */
package okio;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ForwardingTimeout extends Timeout {
    /**
     * Not final, so setDelegate can replace it. It is never null, because both the constructor and
     * the setter reject null.
     */
    private Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    public final Timeout delegate() {
        return this.delegate;
    }

    /**
     * Returns this so calls can be chained. A null argument throws and leaves the old delegate in
     * place.
     */
    public final ForwardingTimeout setDelegate(Timeout delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
        return this;
    }

    @Override // okio.Timeout
    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        // Returns the delegate's result, not this wrapper, so any chained calls act on the
        // delegate directly.
        return this.delegate.deadlineNanoTime(deadlineNanoTime);
    }

    @Override // okio.Timeout
    public long h() {
        // h, c, g, b and a each pass their arguments unchanged and return whatever the delegate
        // returns.
        return this.delegate.h();
    }

    @Override // okio.Timeout
    public boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override // okio.Timeout
    public long c() {
        return this.delegate.c();
    }

    @Override // okio.Timeout
    public Timeout g(long duration, TimeUnit unit) {
        return this.delegate.g(duration, unit);
    }

    @Override // okio.Timeout
    public Timeout b() {
        return this.delegate.b();
    }

    @Override // okio.Timeout
    public Timeout a() {
        return this.delegate.a();
    }

    @Override // okio.Timeout
    public void throwIfReached() throws IOException {
        this.delegate.throwIfReached();
    }
}
