package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base helper class used to manage the creation
 * and upgrading of a database.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Constructor.
     *
     * @param context           The application context.
     * @param databaseName      The name of the database.
     * @param factory           The cursor factory to use.
     * @param databaseVersion   The database version.
     */
    public DatabaseHelper(Context context, String databaseName,
                          SQLiteDatabase.CursorFactory factory,
                          int databaseVersion) {
        // Only stores the settings. SQLiteOpenHelper opens, creates or upgrades the database on
        // the first getReadableDatabase or getWritableDatabase call, and rejects a version below
        // 1.
        super(context, databaseName, factory, databaseVersion);
    }
}
