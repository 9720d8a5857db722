package app.util.collection;

/**
 * Sizing help for hash tables.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The smallest power of two that is at least value (1 for value 1 or less).
     */
    public static int roundToPowerOfTwo(int value) {
        if (value <= 1) {
            return 1;
        }
        return Integer.highestOneBit(value - 1) << 1;
    }
}
