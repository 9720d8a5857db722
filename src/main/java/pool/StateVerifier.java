package pool;

/**
 * The state a pooled object carries: the pool marks it recycled on release and handed out on
 * acquire. Nothing in this program asks for the mark, so none is kept.
 */
public class StateVerifier {

    public void setRecycled(boolean recycled) {
    }
}
