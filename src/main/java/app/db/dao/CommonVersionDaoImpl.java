/*
 * Reads and writes records in the common_version table, which holds integer and string version
 * columns. The constructor builds three entity adapters and five shared reset statements once, all
 * bound to the given database. Each public method then runs one of them inside its own
 * transaction. Because endTransaction sits in finally, an exception rolls the write back. The
 * reset statements have no WHERE clause, so they touch every row. getCommonVersion reads back at
 * most one row and returns null when the table is empty.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.model.CommonVersionModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonVersionDaoImpl implements CommonVersionDao {
  // Database that every adapter and statement below is compiled against; it also supplies the
  // transaction calls each method wraps its work in.
  private final RoomDatabase __db;

  // INSERT OR REPLACE deletes any existing row that conflicts on a key before writing, so insert
  // behaves as an upsert rather than failing on a duplicate.
  private final EntityInsertionAdapter<CommonVersionModel> __insertionAdapterOfCommonVersionModel;

  private final EntityDeletionOrUpdateAdapter<CommonVersionModel> __deletionAdapterOfCommonVersionModel;

  private final EntityDeletionOrUpdateAdapter<CommonVersionModel> __updateAdapterOfCommonVersionModel;

  // Shared statements are compiled once and reused across calls; each reset method must release
  // its statement so the next caller can take it.
  private final SharedSQLiteStatement __preparedStmtOfResetExtVersions;

  private final SharedSQLiteStatement __preparedStmtOfClearOrgVersion;

  private final SharedSQLiteStatement __preparedStmtOfClearPbVersion;

  private final SharedSQLiteStatement __preparedStmtOfClearGroupVersion;

  private final SharedSQLiteStatement __preparedStmtOfResetPermissionVersion;

  public CommonVersionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommonVersionModel = new EntityInsertionAdapter<CommonVersionModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `common_version` (`id`,`extVersion`,`extMaxDelVersion`,`pbVersion`,`pbReachLimit`,`orgVersion`,`enbOrganizationRoot`,`groupVersion`,`permissionVersion`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonVersionModel value) {
        // A null id is bound as SQL NULL rather than skipped, which keeps all nine placeholders
        // aligned with the column list.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Columns 2, 3, 5, 7 and 9 are bound with no null check, while the string columns at 4, 6
        // and 8 map a Java null to SQL NULL.
        stmt.bindLong(2, value.getExtVersion());
        stmt.bindLong(3, value.getExtMaxDelVersion());
        if (value.getPbVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPbVersion());
        }
        stmt.bindLong(5, value.getPbReachLimit());
        if (value.getOrgVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrgVersion());
        }
        stmt.bindLong(7, value.getEnbOrganizationRoot());
        if (value.getGroupVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupVersion());
        }
        stmt.bindLong(9, value.getPermissionVersion());
      }
    };
    this.__deletionAdapterOfCommonVersionModel = new EntityDeletionOrUpdateAdapter<CommonVersionModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so deletion matches on id alone; a null id compares as NULL and
        // removes nothing.
        return "DELETE FROM `common_version` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonVersionModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfCommonVersionModel = new EntityDeletionOrUpdateAdapter<CommonVersionModel>(__db) {
      @Override
      public String createQuery() {
        // The nine SET values come first and the id is repeated for the WHERE clause, so the row
        // is located by the model's own id; OR REPLACE lets the update overwrite a row it would
        // collide with on a unique key.
        return "UPDATE OR REPLACE `common_version` SET `id` = ?,`extVersion` = ?,`extMaxDelVersion` = ?,`pbVersion` = ?,`pbReachLimit` = ?,`orgVersion` = ?,`enbOrganizationRoot` = ?,`groupVersion` = ?,`permissionVersion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonVersionModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getExtVersion());
        stmt.bindLong(3, value.getExtMaxDelVersion());
        if (value.getPbVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPbVersion());
        }
        stmt.bindLong(5, value.getPbReachLimit());
        if (value.getOrgVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrgVersion());
        }
        stmt.bindLong(7, value.getEnbOrganizationRoot());
        if (value.getGroupVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupVersion());
        }
        stmt.bindLong(9, value.getPermissionVersion());
        // Index 10 fills the WHERE placeholder; with a null id, id = NULL is never true and the
        // update changes no row.
        if (value.getId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getId());
        }
      }
    };
    this.__preparedStmtOfResetExtVersions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Zeroes both ext columns on all rows together, because the statement has no WHERE clause.
        final String _query = "update common_version set extVersion=0,extMaxDelVersion=0";
        return _query;
      }
    };
    this.__preparedStmtOfClearOrgVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stores an empty string, not NULL, so after this reset getCommonVersion returns a
        // non-null empty orgVersion instead of taking its null branch.
        final String _query = "update common_version set orgVersion=''";
        return _query;
      }
    };
    this.__preparedStmtOfClearPbVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // pbVersion gets the same empty-string treatment on every row.
        final String _query = "update common_version set pbVersion=''";
        return _query;
      }
    };
    this.__preparedStmtOfClearGroupVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update common_version set groupVersion=''";
        return _query;
      }
    };
    this.__preparedStmtOfResetPermissionVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The integer permission column is reset to 0, matching the other numeric resets.
        final String _query = "update common_version set permissionVersion=0";
        return _query;
      }
    };
  }

  // Empty because every column is bound directly as a long or a string, so no type converter is
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final CommonVersionModel model) {
    // Refuses to run this blocking call inside a suspending transaction before opening an ordinary
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the written row, boxed into the Long result.
      long _result = __insertionAdapterOfCommonVersionModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If the adapter threw before setTransactionSuccessful, ending the transaction here rolls
      // the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CommonVersionModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this model; a model whose id matches no row leaves the table
      // unchanged, and no row is inserted in its place.
      __updateAdapterOfCommonVersionModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetExtVersion() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after it ends, in
    // finally, so it returns to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetExtVersions.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetExtVersions.release(_stmt);
    }
  }

  @Override
  public void resetOrgVersion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOrgVersion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOrgVersion.release(_stmt);
    }
  }

  @Override
  public void resetPbVersion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPbVersion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPbVersion.release(_stmt);
    }
  }

  @Override
  public void resetPermissionVersion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetPermissionVersion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetPermissionVersion.release(_stmt);
    }
  }

  @Override
  public void resetGroupVersion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearGroupVersion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearGroupVersion.release(_stmt);
    }
  }

  @Override
  public CommonVersionModel getCommonVersion() {
    // There is no ORDER BY, so if the table holds more than one row, which row comes back is not
    // fixed.
    final String _sql = "select * from common_version limit 1";
    // Pooled query with zero bind arguments; it is released together with the cursor in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false uses the cursor directly instead of copying it, and no cancellation signal is
    // supplied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved before the cursor moves, so a missing column throws even when
      // the table is empty.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExtVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extVersion");
      final int _cursorIndexOfExtMaxDelVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extMaxDelVersion");
      final int _cursorIndexOfPbVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pbVersion");
      final int _cursorIndexOfPbReachLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "pbReachLimit");
      final int _cursorIndexOfOrgVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "orgVersion");
      final int _cursorIndexOfEnbOrganizationRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "enbOrganizationRoot");
      final int _cursorIndexOfGroupVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "groupVersion");
      final int _cursorIndexOfPermissionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionVersion");
      final CommonVersionModel _result;
      // On an empty table no model is built and the method returns null, so callers must handle a
      // missing record.
      if(_cursor.moveToFirst()) {
        _result = new CommonVersionModel();
        final Long _tmpId;
        // id, pbVersion, orgVersion and groupVersion go through an isNull check so that a stored
        // NULL arrives as Java null; the int columns are read with getInt and have no null branch.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        _result.setExtVersion(_cursor.getInt(_cursorIndexOfExtVersion));
        _result.setExtMaxDelVersion(_cursor.getInt(_cursorIndexOfExtMaxDelVersion));
        final String _tmpPbVersion;
        if (_cursor.isNull(_cursorIndexOfPbVersion)) {
          _tmpPbVersion = null;
        } else {
          _tmpPbVersion = _cursor.getString(_cursorIndexOfPbVersion);
        }
        _result.setPbVersion(_tmpPbVersion);
        _result.setPbReachLimit(_cursor.getInt(_cursorIndexOfPbReachLimit));
        final String _tmpOrgVersion;
        if (_cursor.isNull(_cursorIndexOfOrgVersion)) {
          _tmpOrgVersion = null;
        } else {
          _tmpOrgVersion = _cursor.getString(_cursorIndexOfOrgVersion);
        }
        _result.setOrgVersion(_tmpOrgVersion);
        _result.setEnbOrganizationRoot(_cursor.getInt(_cursorIndexOfEnbOrganizationRoot));
        final String _tmpGroupVersion;
        if (_cursor.isNull(_cursorIndexOfGroupVersion)) {
          _tmpGroupVersion = null;
        } else {
          _tmpGroupVersion = _cursor.getString(_cursorIndexOfGroupVersion);
        }
        _result.setGroupVersion(_tmpGroupVersion);
        _result.setPermissionVersion(_cursor.getInt(_cursorIndexOfPermissionVersion));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
