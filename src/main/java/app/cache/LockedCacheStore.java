/*
 * A key-value cache backed by SqliteCacheStore. Both get and put first turn the caller's key into
 * a scoped key through scopedKey. Each then runs under one ReentrantLock, so calls on the same
 * instance do not interleave. get returns the first stored row whose key equals the scoped key, or
 * null when there is none. put writes the scoped key onto the entry and inserts it.
 */
package app.cache;

import android.content.Context;

import app.db.BaseDao;
import app.db.WhereCondition;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedCacheStore extends ScopedCache{

    private BaseDao<CacheEntry> store;
    private Lock lock = new ReentrantLock();
    private boolean enabled = true;

    public LockedCacheStore(Context context) {
        super(context);
        store = new SqliteCacheStore(context);
    }

    @Override
    public CacheEntry get(String key) {
        lock.lock();
        key = scopedKey(key);
        CacheEntry entry = null;
        try{
            if(enabled){
                WhereCondition filter = new WhereCondition("key", WhereCondition.Operator.EQUAL, key);
                List<CacheEntry> list = store.find(filter.build(), null,
                        null, null);
                // If several rows share the key, only the first row the query returns is used.
                if(list.size() > 0){
                    entry = list.get(0);
                }
            }
        }finally {
            lock.unlock();
        }
        return entry;
    }

    @Override
    public CacheEntry put(String key, CacheEntry cacheEntry) {
        lock.lock();
        key = scopedKey(key);
        try{
            if(enabled){
                // This changes the caller's own entry, so the returned object carries the scoped
                // key, not the key that was passed in.
                cacheEntry.setKey(key);
                store.insert(cacheEntry);
            }
            return cacheEntry;
        }finally {
            lock.unlock();
        }
    }
}
