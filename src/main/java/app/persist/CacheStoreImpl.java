package app.persist;

import app.memory.MemoryCacheImpl;

/**
 * Keeps its values in the memory cache, which also writes them to files.
 */
public class CacheStoreImpl implements CacheStore {

    private final MemoryCacheImpl memoryCache;

    public CacheStoreImpl(MemoryCacheImpl memoryCache) {
        this.memoryCache = memoryCache;
    }

    @Override
    public String get(String key) {
        return memoryCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        memoryCache.put(key, value);
    }
}
