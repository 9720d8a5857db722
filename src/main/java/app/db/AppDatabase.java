package app.db;

import android.content.Context;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jaltalin.linkus.utils.wcdb.AccountsDatabase;

import log.Logger;

/**
 * Opens and holds the app's databases: the accounts of every user (AccountsDatabase, the common
 * database) and the signed-in user's data (UserDatabase). getDatabase, getDb,
 * getDaoSession, getSession and getUserDatabase are names callers use for the same user database.
 * Queries run on the calling thread, as the managers call the DAOs directly.
 */
public final class AppDatabase {

    static final String USER_DB_NAME = "app.db";
    static final String COMMON_DB_NAME = "accounts.db";

    private static final class InstanceHolder {
        static final AppDatabase instance = new AppDatabase();
    }

    public static AppDatabase getInstance() {
        return InstanceHolder.instance;
    }

    Context context;
    private volatile UserDatabase userDatabase;
    private AccountsDatabase commonDatabase;

    private AppDatabase() {
    }

    /**
     * Opens the databases. lastAppVersion is the app version of the previous run (null on a fresh
     * install).
     */
    public synchronized void init(Context context, String lastAppVersion) {
        Logger.info("AppDatabase init, last app version %s", lastAppVersion);
        this.context = context.getApplicationContext();
        commonDatabase = Room.databaseBuilder(this.context, AccountsDatabase.class, COMMON_DB_NAME)
                .addMigrations(AccountsDatabase.MIGRATION_1_2)
                .allowMainThreadQueries()
                .build();
        openDatabase();
    }

    public synchronized void openDatabase() {
        if (userDatabase == null && context != null) {
            userDatabase = Room.databaseBuilder(context, UserDatabase.class, USER_DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
    }

    public synchronized void closeDatabase() {
        if (userDatabase != null) {
            userDatabase.close();
            userDatabase = null;
        }
    }

    public void close() {
        closeDatabase();
    }

    public synchronized void reopenDatabase() {
        closeDatabase();
        openDatabase();
    }

    /**
     * Closes the user database and deletes its files, for a database that can no longer be read;
     * reopenDatabase then starts an empty one.
     */
    public synchronized void clearCorruptData() {
        closeDatabase();
        if (context != null) {
            Logger.info("AppDatabase delete %s: %s", USER_DB_NAME, context.deleteDatabase(USER_DB_NAME));
        }
    }

    /**
     * Empties every table of the user database (on logout).
     */
    public void clearTables() {
        UserDatabase db = getDatabase();
        if (db != null) {
            db.clearAllTables();
        }
    }

    /**
     * The user database; after close it is opened again on first use. Null before init.
     */
    public UserDatabase getDatabase() {
        UserDatabase db = userDatabase;
        if (db == null) {
            openDatabase();
            db = userDatabase;
        }
        return db;
    }

    public UserDatabase getDb() {
        return getDatabase();
    }

    public UserDatabase getUserDatabase() {
        return getDatabase();
    }

    public UserDatabase getDaoSession() {
        return getDatabase();
    }

    public UserDatabase getSession() {
        return getDatabase();
    }

    public AccountsDatabase getCommonDatabase() {
        return commonDatabase;
    }

    public SupportSQLiteDatabase getWritableDb() {
        return getDatabase().getOpenHelper().getWritableDatabase();
    }
}
