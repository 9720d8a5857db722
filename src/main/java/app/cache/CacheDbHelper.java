package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of SqliteCacheStore: cache_table, one row per key (key is unique, so an
 * insert with a known key replaces its row).
 */
public class CacheDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "_cache.db";
    private static final int DB_VERSION = 1;

    public CacheDbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE,"
                + " head TEXT, data TEXT, local_expires TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cache_table");
        onCreate(db);
    }
}
