/*
 * Stores and reads back a record of counters, timestamps, a permission string, a limit flag and a
 * group value in the contacts_version table through Room, with separate max id, deleted min and
 * max id and update time for the company side and the personal side. The constructor builds the
 * prepared statement adapters once against the given database. Each public method then runs its
 * one statement inside a transaction that it opens and closes on the calling thread. insert writes
 * or replaces one row, deleteAll empties the table, and findLatest maps the first row returned
 * back into a model, or gives null when the table is empty.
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

import com.jaltalin.linkus.model.ContactsVersionModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactsVersionDaoImpl implements ContactsVersionDao {
  // Owns the connection and the transactions; every adapter and shared statement below is bound to
  // it.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ContactsVersionModel> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ContactsVersionModel> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<ContactsVersionModel> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public ContactsVersionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ContactsVersionModel>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a model whose id is still 0 is written without
        // an explicit key instead of as key 0. A nonzero id that already exists has its row
        // replaced because of OR REPLACE.
        return "INSERT OR REPLACE INTO `contacts_version` (`id`,`companyPermission`,`companyMaxId`,`delCompanyMaxId`,`delCompanyMinId`,`companyUpdateTime`,`personalMaxId`,`delPersonalMaxId`,`delPersonalMinId`,`personalUpdateTime`,`reachLimit`,`contactsGroup`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactsVersionModel value) {
        // Parameter positions must follow the column order in the query string: position 1 is id
        // and position 12 is contactsGroup.
        stmt.bindLong(1, value.getId());
        // A null permission goes through bindNull, so the column stores SQL NULL; bindString is
        // only given non-null values.
        if (value.getCompanyPermission() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyPermission());
        }
        stmt.bindLong(3, value.getCompanyMaxId());
        stmt.bindLong(4, value.getDelCompanyMaxId());
        stmt.bindLong(5, value.getDelCompanyMinId());
        stmt.bindLong(6, value.getCompanyUpdateTime());
        stmt.bindLong(7, value.getPersonalMaxId());
        stmt.bindLong(8, value.getDelPersonalMaxId());
        stmt.bindLong(9, value.getDelPersonalMinId());
        stmt.bindLong(10, value.getPersonalUpdateTime());
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false; findLatest reads any
        // nonzero value back as true.
        _tmp = value.isReachLimit() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, value.getContactsGroup());
      }
    };
    // The delete is keyed only on id; all other fields of the model passed in are ignored.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ContactsVersionModel>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contacts_version` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactsVersionModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContactsVersionModel>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a constraint conflict during the update by removing the row that
        // conflicts.
        return "UPDATE OR REPLACE `contacts_version` SET `id` = ?,`companyPermission` = ?,`companyMaxId` = ?,`delCompanyMaxId` = ?,`delCompanyMinId` = ?,`companyUpdateTime` = ?,`personalMaxId` = ?,`delPersonalMaxId` = ?,`delPersonalMinId` = ?,`personalUpdateTime` = ?,`reachLimit` = ?,`contactsGroup` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactsVersionModel value) {
        // The id is bound twice: once as the new value at position 1 and once for the WHERE clause
        // at position 13. Each model therefore updates the row that already carries its own id.
        stmt.bindLong(1, value.getId());
        if (value.getCompanyPermission() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyPermission());
        }
        stmt.bindLong(3, value.getCompanyMaxId());
        stmt.bindLong(4, value.getDelCompanyMaxId());
        stmt.bindLong(5, value.getDelCompanyMinId());
        stmt.bindLong(6, value.getCompanyUpdateTime());
        stmt.bindLong(7, value.getPersonalMaxId());
        stmt.bindLong(8, value.getDelPersonalMaxId());
        stmt.bindLong(9, value.getDelPersonalMinId());
        stmt.bindLong(10, value.getPersonalUpdateTime());
        final int _tmp;
        _tmp = value.isReachLimit() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, value.getContactsGroup());
        stmt.bindLong(13, value.getId());
      }
    };
    // The shared statement is compiled once and handed out by acquire, so deleteAll reuses it
    // instead of compiling the SQL again on each call.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from contacts_version";
        return _query;
      }
    };
  }

  // No type converters are needed, since every column maps to an int, long, boolean or string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final ContactsVersionModel model) {
    // Rejects a call made from inside a suspending transaction before any work starts.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id SQLite reports for the written row. setTransactionSuccessful is reached
      // only if the insert did not throw; otherwise endTransaction rolls the insert back.
      final Long _result = insertionAdapter.insertAndReturnId(model);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The finally block returns it with release
    // after endTransaction, whether or not the delete threw.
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
  public ContactsVersionModel findLatest() {
    // With no order by, the row returned is whichever one SQLite yields first; when the table
    // holds a single row, that is simply that row.
    final String _sql = "select * from contacts_version limit 1";
    // Pooled query with no arguments; release in the finally block returns it to the pool after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before any row is read; if a column is missing,
      // the call throws here rather than reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompanyPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "companyPermission");
      final int _cursorIndexOfCompanyMaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyMaxId");
      final int _cursorIndexOfDelCompanyMaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "delCompanyMaxId");
      final int _cursorIndexOfDelCompanyMinId = CursorUtil.getColumnIndexOrThrow(_cursor, "delCompanyMinId");
      final int _cursorIndexOfCompanyUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUpdateTime");
      final int _cursorIndexOfPersonalMaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "personalMaxId");
      final int _cursorIndexOfDelPersonalMaxId = CursorUtil.getColumnIndexOrThrow(_cursor, "delPersonalMaxId");
      final int _cursorIndexOfDelPersonalMinId = CursorUtil.getColumnIndexOrThrow(_cursor, "delPersonalMinId");
      final int _cursorIndexOfPersonalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "personalUpdateTime");
      final int _cursorIndexOfReachLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "reachLimit");
      final int _cursorIndexOfContactsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsGroup");
      final ContactsVersionModel _result;
      // An empty table leaves moveToFirst false, and the method returns null, so callers must
      // check for null.
      if (_cursor.moveToFirst()) {
        _result = new ContactsVersionModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpCompanyPermission;
        if (_cursor.isNull(_cursorIndexOfCompanyPermission)) {
          _tmpCompanyPermission = null;
        } else {
          _tmpCompanyPermission = _cursor.getString(_cursorIndexOfCompanyPermission);
        }
        _result.setCompanyPermission(_tmpCompanyPermission);
        final int _tmpCompanyMaxId;
        _tmpCompanyMaxId = _cursor.getInt(_cursorIndexOfCompanyMaxId);
        _result.setCompanyMaxId(_tmpCompanyMaxId);
        final int _tmpDelCompanyMaxId;
        _tmpDelCompanyMaxId = _cursor.getInt(_cursorIndexOfDelCompanyMaxId);
        _result.setDelCompanyMaxId(_tmpDelCompanyMaxId);
        final int _tmpDelCompanyMinId;
        _tmpDelCompanyMinId = _cursor.getInt(_cursorIndexOfDelCompanyMinId);
        _result.setDelCompanyMinId(_tmpDelCompanyMinId);
        final long _tmpCompanyUpdateTime;
        // The two update times are read with getLong to match their model types; the id and
        // counter columns are read with getInt.
        _tmpCompanyUpdateTime = _cursor.getLong(_cursorIndexOfCompanyUpdateTime);
        _result.setCompanyUpdateTime(_tmpCompanyUpdateTime);
        final int _tmpPersonalMaxId;
        _tmpPersonalMaxId = _cursor.getInt(_cursorIndexOfPersonalMaxId);
        _result.setPersonalMaxId(_tmpPersonalMaxId);
        final int _tmpDelPersonalMaxId;
        _tmpDelPersonalMaxId = _cursor.getInt(_cursorIndexOfDelPersonalMaxId);
        _result.setDelPersonalMaxId(_tmpDelPersonalMaxId);
        final int _tmpDelPersonalMinId;
        _tmpDelPersonalMinId = _cursor.getInt(_cursorIndexOfDelPersonalMinId);
        _result.setDelPersonalMinId(_tmpDelPersonalMinId);
        final long _tmpPersonalUpdateTime;
        _tmpPersonalUpdateTime = _cursor.getLong(_cursorIndexOfPersonalUpdateTime);
        _result.setPersonalUpdateTime(_tmpPersonalUpdateTime);
        final boolean _tmpReachLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReachLimit);
        // Any nonzero stored value counts as true, which matches the 1 or 0 written by the insert
        // and update adapters.
        _tmpReachLimit = _tmp != 0;
        _result.setReachLimit(_tmpReachLimit);
        final int _tmpContactsGroup;
        _tmpContactsGroup = _cursor.getInt(_cursorIndexOfContactsGroup);
        _result.setContactsGroup(_tmpContactsGroup);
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
