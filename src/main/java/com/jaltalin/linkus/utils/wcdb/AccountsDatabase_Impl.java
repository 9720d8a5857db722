/*
 * Supplies the concrete database behind AccountsDatabase: it builds the SQLite open helper whose
 * callback creates, checks and opens the account table, sets up change tracking on that table, and
 * lazily makes one shared AccountDao. Room calls createOpenHelper when the database is first
 * opened; createAllTables runs on a new file and migrations run on an older one. After creation or
 * migration, onValidateSchema compares the table on disk with the version 2 entity, and onOpen
 * then records the handle. clearAllTables empties the account table in one transaction and then
 * compacts the file.
 */
package com.jaltalin.linkus.utils.wcdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.dao.AccountDao;
import dao.AccountDao_Impl;

@SuppressWarnings("unchecked")
public final class AccountsDatabase_Impl extends AccountsDatabase {
  /**
   * volatile so the unlocked first read in accountDao sees an instance fully built under the lock.
   */
  private volatile AccountDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 here matches the version on the @Database annotation of AccountsDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key allows one row per snCode and extension pair; both are NOT NULL, all
        // other columns are nullable, including ssoTag from MIGRATION_1_2, and this column list
        // must stay in step with onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`snCode` TEXT NOT NULL, `extension` TEXT NOT NULL, `localIP` TEXT, `localPort` TEXT, `publicIP` TEXT, `publicPort` TEXT, `pbxidentify` TEXT, `password` TEXT, `loginMode` TEXT, `photoUri` TEXT, `userName` TEXT, `loginName` TEXT, `ssoTag` TEXT, PRIMARY KEY(`snCode`, `extension`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored string equals the first hash passed to RoomOpenHelper below, which Room
        // compares on each open to detect a schema it does not expect.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5448a44cf9dc6b85c98d48adbdc029a7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only when Room rebuilds the database instead of migrating it; registered callbacks
        // are told after the table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `account`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker and callbacks run, so they can use the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before MIGRATION_1_2 or any other migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, NOT NULL flag and primary key position: snCode is 1 and
        // extension 2 of the key, and 0 marks columns outside it.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(13);
        _columnsAccount.put("snCode", new TableInfo.Column("snCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("extension", new TableInfo.Column("extension", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("localIP", new TableInfo.Column("localIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("localPort", new TableInfo.Column("localPort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("publicIP", new TableInfo.Column("publicIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("publicPort", new TableInfo.Column("publicPort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("pbxidentify", new TableInfo.Column("pbxidentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("loginMode", new TableInfo.Column("loginMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("photoUri", new TableInfo.Column("photoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("loginName", new TableInfo.Column("loginName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccount.put("ssoTag", new TableInfo.Column("ssoTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        // Reads the real table from the database; if, for example, a version 2 file lacks ssoTag,
        // the comparison fails and Room rejects the open with both descriptions in the message.
        final TableInfo _existingAccount = TableInfo.read(_db, "account");
        if (!_infoAccount.equals(_existingAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "account(com.jaltalin.linkus.model.AccountModel).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5448a44cf9dc6b85c98d48adbdc029a7", "4209bb0856b0a98e917750d74047d071");
    // The file name comes from the configuration passed in by Room's builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the account table is tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "account");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `account`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes logged pages back to the file, and VACUUM runs only outside a
      // transaction because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters AccountDao_Impl needs, keyed by the DAO interface.
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccountDao accountDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two threads from each building one.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new AccountDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }
}
