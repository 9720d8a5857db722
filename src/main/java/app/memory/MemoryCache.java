package app.memory;

/**
 * Text values by key, kept in memory.
 */
public interface MemoryCache {

    String get(String key);

    void put(String key, String value);
}
