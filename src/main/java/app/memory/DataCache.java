package app.memory;

/**
 * Objects by key, kept in memory for the life of the process.
 */
public interface DataCache {

    Object get(String key);

    void put(String key, Object value);
}
