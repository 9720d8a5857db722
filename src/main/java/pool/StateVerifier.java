package pool;

/**
 * Tracks whether a pooled object is in the pool (recycled) or handed out, so that use of a
 * recycled object can be caught.
 */
public class StateVerifier {

    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public void throwIfRecycled() {
        if (recycled) {
            throw new IllegalStateException("Already released");
        }
    }
}
