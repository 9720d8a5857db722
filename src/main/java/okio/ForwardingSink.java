/*
 * Wraps another Sink and passes each write, flush, timeout and close call straight to it, so a
 * subclass need override only the calls it wants to intercept.
 */
package okio;

import java.io.IOException;

public abstract class ForwardingSink implements Sink {
    private final Sink delegate;

    public ForwardingSink(Sink delegate) {
        // Rejecting null here lets every forwarding method call the delegate without a check.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    @Override // okio.Sink
    public void write(Buffer source, long byteCount) throws IOException {
        this.delegate.write(source, byteCount);
    }

    @Override // okio.Sink
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override // okio.Sink
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override // okio.Sink, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override // java.lang.Object
    public String toString() {
        // Example: a subclass named Logging, wrapping a sink whose toString gives "buf", prints
        // Logging(buf).
        return getClass().getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}
