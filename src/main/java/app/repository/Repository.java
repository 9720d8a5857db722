package app.repository;

/**
 * Text values by key, read from memory when present and from the database otherwise.
 */
public interface Repository {

    String get(String key);

    void put(String key, String value);
}
