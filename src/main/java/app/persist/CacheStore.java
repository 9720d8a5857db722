package app.persist;

/**
 * Text values by key that outlive the process.
 */
public interface CacheStore {

    String get(String key);

    void put(String key, String value);
}
