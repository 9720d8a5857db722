/*
 * Holds objects by key in a ConcurrentHashMap, so several threads may get and put at once.
 */
package app.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCacheImpl implements DataCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, Object value) {
        // A null key or value throws here.
        values.put(key, value);
    }
}
