/*
 * Defines the SQLite file behind RepositoryImpl: repository.db at schema version 1, holding one
 * table of text values by key.
 */
package app.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

/**
 * The database of RepositoryImpl: one table of key/value rows.
 */
public class RepositoryDatabaseHelper extends DatabaseHelper {

    static final String TABLE = "repository";

    public RepositoryDatabaseHelper(Context context) {
        super(context, "repository.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on key lets RepositoryImpl's replace-on-conflict insert overwrite an
        // existing row rather than add a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
