package app.common;

/**
 * A cache of values by text key.
 */
public interface KeyValueCache<T> {

    T get(String key);

    T put(String key, T value);
}
