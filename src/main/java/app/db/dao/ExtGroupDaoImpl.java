/*
 * Runs the ext_group queries against a Room database. Row writes go through the insert, delete and
 * update adapters built in the constructor. Fixed bulk statements are shared and reused, while
 * queries over an id list compile a new statement sized to that list on each call. Reads copy
 * cursor rows field by field into ExtGroupModel objects and return null or an empty list when
 * nothing matches. Every write runs in its own transaction, which commits only if the statement
 * completes without throwing, and every cursor and pooled query is released in a finally block.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExtGroupDaoImpl implements ExtGroupDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ExtGroupModel> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ExtGroupModel> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<ExtGroupModel> updateAdapter;

  // Shared statements hold SQL with a fixed parameter count, so they can be compiled once and
  // reused; the id-list queries further down cannot.
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement updateVisibilityStatement;

  public ExtGroupDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ExtGroupModel>(database) {
      @Override
      public String createQuery() {
        // A plain OR REPLACE insert that binds the model's id as it is: an existing row with that
        // id is replaced, and an id of 0 is stored as 0.
        return "INSERT OR REPLACE INTO `ext_group` (`id`,`name`,`count`,`visibility`,`parentVisibility`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtGroupModel value) {
        // Positions follow the column list: 1 id, 2 name, 3 count, 4 visibility, 5
        // parentVisibility, 6 type.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getCount());
        stmt.bindLong(4, value.getVisibility());
        stmt.bindLong(5, value.getParentVisibility());
        stmt.bindLong(6, value.getType());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ExtGroupModel>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ext_group` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtGroupModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ExtGroupModel>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `ext_group` SET `id` = ?,`name` = ?,`count` = ?,`visibility` = ?,`parentVisibility` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtGroupModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getCount());
        stmt.bindLong(4, value.getVisibility());
        stmt.bindLong(5, value.getParentVisibility());
        stmt.bindLong(6, value.getType());
        // Position 7 repeats the id for the WHERE clause, so each model updates the row that has
        // its own id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from ext_group";
        return _query;
      }
    };
    this.updateVisibilityStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no WHERE clause: it sets visibility on every row and blanks parentVisibility at the
        // same time.
        final String _query = "update ext_group set visibility=?,parentVisibility=''";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<ExtGroupModel> models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns one row id per model, in input order. All the inserts share one transaction, so a
      // single failure rolls back the whole batch.
      final List<Long> _result = insertionAdapter.insertAndReturnIdsList(models);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<ExtGroupModel> models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the delete once per model. Because setTransactionSuccessful comes
      // after it, an exception on any one model leaves none of them deleted.
      deletionAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<ExtGroupModel> models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Follows the same all-or-nothing rule as deleteAll: one failed update rolls back the others
      // in the list.
      updateAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void setVisibilityForIds(final int visibility, final List<Integer> ids) {
    database.assertNotSuspendingTransaction();
    // The SQL text is built on each call because the IN list needs one placeholder per id; for ids
    // [4, 7, 9] it becomes "update ext_group set visibility=?,parentVisibility='' where id
    // in(?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update ext_group set visibility=");
    _stringBuilder.append("?");
    _stringBuilder.append(",parentVisibility='' where id in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    // Visibility takes position 1 and the ids follow from position 2 in list order; in the
    // example, 4, 7 and 9 bind to positions 2, 3 and 4.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, visibility);
    _argIndex = 2;
    for (Integer _item : ids) {
      // A null element is bound as NULL, which matches no id in an IN test.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction starts; only its execution runs
    // inside the transaction.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ExtGroupModel getVisibleById(final int id) {
    // A group that exists but is hidden yields null, the same as an id that is not in the table.
    final String _sql = "select * from ext_group where id=? and (visibility=1 or parentVisibility=1) limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // The index lookups throw if the table lacks a column, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfParentVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "parentVisibility");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final ExtGroupModel _result;
      if (_cursor.moveToFirst()) {
        _result = new ExtGroupModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        // name is the only column checked for NULL; every other column is read as an int.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _result.setCount(_tmpCount);
        final int _tmpVisibility;
        _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        _result.setVisibility(_tmpVisibility);
        final int _tmpParentVisibility;
        _tmpParentVisibility = _cursor.getInt(_cursorIndexOfParentVisibility);
        _result.setParentVisibility(_tmpParentVisibility);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ExtGroupModel> getVisibleGroups() {
    final String _sql = "select * from ext_group where visibility=1 or parentVisibility=1 order by type desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfParentVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "parentVisibility");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is presized to the cursor's row count. It comes back empty, not null, when no
      // group is visible.
      final List<ExtGroupModel> _result = new ArrayList<ExtGroupModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExtGroupModel _item;
        _item = new ExtGroupModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpVisibility;
        _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        _item.setVisibility(_tmpVisibility);
        final int _tmpParentVisibility;
        _tmpParentVisibility = _cursor.getInt(_cursorIndexOfParentVisibility);
        _item.setParentVisibility(_tmpParentVisibility);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is taken with acquire and returned by release in finally, after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void setVisibilityForAll(final int visibility) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateVisibilityStatement.acquire();
    int _argIndex = 1;
    // The single visibility parameter is bound onto the shared statement on each call, before it
    // is executed.
    _stmt.bindLong(_argIndex, visibility);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateVisibilityStatement.release(_stmt);
    }
  }

  @Override
  public void setParentVisibilityForIds(final int visibility, final List<Integer> ids) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Uses the same placeholder scheme as setVisibilityForIds but changes only parentVisibility.
    // For visibility 1 and ids [2, 5], the SQL is "update ext_group set parentVisibility=? where
    // id in(?,?)", with 1 at position 1 and 2 and 5 at positions 2 and 3.
    _stringBuilder.append("update ext_group set parentVisibility=");
    _stringBuilder.append("?");
    _stringBuilder.append(" where id in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, visibility);
    _argIndex = 2;
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Integer> getExtIdsInGroup(final int groupId) {
    // Reads the ext_group_ref link table rather than ext_group; only links with visibility 1 are
    // returned.
    final String _sql = "select ext_id from ext_group_ref where group_id=? and visibility=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // The query selects a single column, so index 0 is ext_id. A NULL ext_id stays in the list
        // as a null element rather than being skipped.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final List<Integer> ids) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // There is no leading parameter here, so the ids bind from position 1: ids [3, 8] give "delete
    // from ext_group where id in(?,?)" with 3 and 8 at positions 1 and 2.
    _stringBuilder.append("delete from ext_group where id in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
