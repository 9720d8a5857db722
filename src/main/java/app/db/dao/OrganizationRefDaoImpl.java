/*
 * Maintains organization_ref rows, each linking an org_id to an ext_id with an integer visibility.
 * Deletes and updates match a row on the org_id and ext_id pair. Bulk deletes and visibility
 * updates take a list of ids and build their IN clause on each call, with one placeholder per
 * entry and a freshly compiled statement. The whole-table delete and the visibility-for-all update
 * reuse two shared statements instead. Every write runs in its own transaction ending in finally,
 * and getVisibleExtIds reads back the distinct ext_ids whose visibility is 1.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.model.OrganizationRefModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrganizationRefDaoImpl implements OrganizationRefDao {
  private final RoomDatabase __db;

  // Upserts by replacing any row that conflicts on a key, binding all three columns from the
  // model.
  private final EntityInsertionAdapter<OrganizationRefModel> __insertionAdapterOfOrganizationRefModel;

  private final EntityDeletionOrUpdateAdapter<OrganizationRefModel> __deletionAdapterOfOrganizationRefModel;

  private final EntityDeletionOrUpdateAdapter<OrganizationRefModel> __updateAdapterOfOrganizationRefModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVisibilityForAll;

  public OrganizationRefDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrganizationRefModel = new EntityInsertionAdapter<OrganizationRefModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `organization_ref` (`org_id`,`ext_id`,`visibility`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrganizationRefModel value) {
        stmt.bindLong(1, value.getOrg_id());
        stmt.bindLong(2, value.getExt_id());
        stmt.bindLong(3, value.getVisibility());
      }
    };
    this.__deletionAdapterOfOrganizationRefModel = new EntityDeletionOrUpdateAdapter<OrganizationRefModel>(__db) {
      @Override
      public String createQuery() {
        // Matches on both org_id and ext_id, so one model removes only its own link.
        return "DELETE FROM `organization_ref` WHERE `org_id` = ? AND `ext_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrganizationRefModel value) {
        stmt.bindLong(1, value.getOrg_id());
        stmt.bindLong(2, value.getExt_id());
      }
    };
    this.__updateAdapterOfOrganizationRefModel = new EntityDeletionOrUpdateAdapter<OrganizationRefModel>(__db) {
      @Override
      public String createQuery() {
        // The key pair is bound twice, at 1 and 2 in SET and at 4 and 5 in WHERE, so for an
        // existing row only visibility actually changes.
        return "UPDATE OR REPLACE `organization_ref` SET `org_id` = ?,`ext_id` = ?,`visibility` = ? WHERE `org_id` = ? AND `ext_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrganizationRefModel value) {
        stmt.bindLong(1, value.getOrg_id());
        stmt.bindLong(2, value.getExt_id());
        stmt.bindLong(3, value.getVisibility());
        stmt.bindLong(4, value.getOrg_id());
        stmt.bindLong(5, value.getExt_id());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from organization_ref";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVisibilityForAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update organization_ref set visibility=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<OrganizationRefModel> objs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure partway through rolls back
      // every row; the returned ids follow the input order.
      List<Long> _result = __insertionAdapterOfOrganizationRefModel.insertAndReturnIdsList(objs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByExtIds(final List<Integer> extIds) {
    __db.assertNotSuspendingTransaction();
    // The placeholder count depends on the list size, so the SQL is built and compiled on every
    // call rather than shared. For extIds [4, 7] the text becomes delete from organization_ref
    // where ext_id in(?,?), with 4 bound at index 1 and 7 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from organization_ref where ext_id in(");
    // An empty list yields in(), which SQLite accepts as matching no row, so nothing is deleted.
    final int _inputSize = extIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : extIds) {
      // A null entry is bound as NULL; ext_id IN (NULL) is never true, so it deletes nothing but
      // keeps the later indices aligned.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByOrgIds(final List<Integer> orgIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Built the same way as deleteByExtIds, but keyed on org_id.
    _stringBuilder.append("delete from organization_ref where org_id in(");
    final int _inputSize = orgIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : orgIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearOrganizationRefs() {
    __db.assertNotSuspendingTransaction();
    // Removes every link; the statement is released after the transaction ends, even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateVisibilityByExt(final int visibility, final List<Integer> extIds) {
    __db.assertNotSuspendingTransaction();
    // Visibility takes the first placeholder and the ids follow it. For visibility 0 and extIds
    // [3, 5] the SQL is update organization_ref set visibility=? where ext_id in(?,?), with 0, 3
    // and 5 bound at indices 1, 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update organization_ref set visibility=");
    _stringBuilder.append("?");
    _stringBuilder.append(" where ext_id in(");
    final int _inputSize = extIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, visibility);
    _argIndex = 2;
    for (Integer _item : extIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVisibilityByOrg(final int visibility, final List<Integer> orgIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update organization_ref set visibility=");
    _stringBuilder.append("?");
    // Matches on org_id instead of ext_id; every ext row linked to a listed org is updated.
    _stringBuilder.append(" where org_id in(");
    final int _inputSize = orgIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, visibility);
    _argIndex = 2;
    for (Integer _item : orgIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setVisibilityForAll(final int visibility) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVisibilityForAll.acquire();
    int _argIndex = 1;
    // The shared statement keeps its SQL text, but the visibility argument is bound fresh on each
    // call before it executes.
    _stmt.bindLong(_argIndex, visibility);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVisibilityForAll.release(_stmt);
    }
  }

  @Override
  public List<Integer> getVisibleExtIds() {
    // Only rows whose visibility is exactly 1 count. DISTINCT collapses an ext linked to several
    // orgs into one entry, and with no ORDER BY the order of the result is not fixed.
    final String _sql = "select DISTINCT ext_id from organization_ref where visibility=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Pre-sized from the row count; column 0 is ext_id, the only column selected.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL ext_id is kept as a null element rather than skipped.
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
}
