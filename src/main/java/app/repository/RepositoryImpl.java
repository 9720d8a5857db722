/*
 * Stores text by key in the repository table and mirrors each value in a memory cache: put writes
 * the database and then the cache, and get serves a cached value or else loads the row and caches
 * it.
 */
package app.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.memory.MemoryCache;

/**
 * Writes go to the database and the memory cache; reads try the memory cache first.
 */
public class RepositoryImpl implements Repository {

    private final DatabaseHelper databaseHelper;
    private final MemoryCache memoryCache;

    public RepositoryImpl(DatabaseHelper databaseHelper, MemoryCache memoryCache) {
        this.databaseHelper = databaseHelper;
        this.memoryCache = memoryCache;
    }

    @Override
    public String get(String key) {
        String value = memoryCache.get(key);
        if (value != null) {
            return value;
        }
        // On a cache miss the row is looked up by key; try-with-resources closes the cursor on
        // every path.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(RepositoryDatabaseHelper.TABLE,
                new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
                // Caching the loaded value lets later reads of this key skip the database; a key
                // with no row stays uncached, and get returns null.
                memoryCache.put(key, value);
            }
        }
        return value;
    }

    @Override
    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        databaseHelper.getWritableDatabase().insertWithOnConflict(RepositoryDatabaseHelper.TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        memoryCache.put(key, value);
    }
}
