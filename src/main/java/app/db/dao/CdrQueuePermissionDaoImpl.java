/*
 * Stores and reads the key/value rows of the cdr_queue_permission table on the RoomDatabase passed
 * to the constructor. The constructor builds reusable statements once. insertAll drives the
 * insertion adapter, clear reuses one shared DELETE, and getAll maps each row back to a
 * CdrQueuePermissionVo. Each write runs in its own begin/successful/end transaction.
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

import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CdrQueuePermissionDaoImpl implements CdrQueuePermissionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CdrQueuePermissionVo> __insertionAdapterOfCdrQueuePermissionVo;

  private final EntityDeletionOrUpdateAdapter<CdrQueuePermissionVo> __deletionAdapterOfCdrQueuePermissionVo;

  private final EntityDeletionOrUpdateAdapter<CdrQueuePermissionVo> __updateAdapterOfCdrQueuePermissionVo;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CdrQueuePermissionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds key to placeholder 1 and value to 2; because of OR REPLACE, a row that conflicts with
    // an existing key replaces it instead of failing.
    this.__insertionAdapterOfCdrQueuePermissionVo = new EntityInsertionAdapter<CdrQueuePermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cdr_queue_permission` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CdrQueuePermissionVo value) {
        // A null key is bound as SQL NULL instead of being passed to bindString, which does not
        // accept null.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        stmt.bindLong(2, value.getValue());
      }
    };
    this.__deletionAdapterOfCdrQueuePermissionVo = new EntityDeletionOrUpdateAdapter<CdrQueuePermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cdr_queue_permission` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CdrQueuePermissionVo value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__updateAdapterOfCdrQueuePermissionVo = new EntityDeletionOrUpdateAdapter<CdrQueuePermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `cdr_queue_permission` SET `key` = ?,`value` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CdrQueuePermissionVo value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        stmt.bindLong(2, value.getValue());
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
      }
    };
    // One compiled DELETE is kept for the life of this object; clear acquires it and releases it
    // on each call.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cdr_queue_permission";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because both columns bind and read as a plain string and
   * integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<CdrQueuePermissionVo> obj) {
    // All rows go in one transaction, so if any insert throws, setTransactionSuccessful is
    // skipped, endTransaction rolls back and none persist. Ids come back in list order, and an
    // empty list gives an empty result.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfCdrQueuePermissionVo.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws; the
    // deleted-row count is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CdrQueuePermissionVo> getAll() {
    final String _sql = "select * from cdr_queue_permission";
    // Pooled query object with zero bind arguments; the finally block releases it after closing
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<CdrQueuePermissionVo> _result = new ArrayList<CdrQueuePermissionVo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CdrQueuePermissionVo _item;
        _item = new CdrQueuePermissionVo();
        final String _tmpKey;
        // A null key stays null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        _item.setValue(_cursor.getInt(_cursorIndexOfValue));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
