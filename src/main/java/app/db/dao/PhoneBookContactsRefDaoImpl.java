/*
 * Runs the link-table DAO against a RoomDatabase. Each write wraps one statement in a transaction
 * so a failure rolls it back. Fixed-text deletes reuse one compiled statement per query through
 * acquire and release. The variable-length IN delete builds and compiles its SQL on every call.
 * deleteByContactIds and deleteByPhoneBookId come from the interface defaults and land in these
 * methods.
 */
package app.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.model.PhoneBookContactsRefModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PhoneBookContactsRefDaoImpl implements PhoneBookContactsRefDao {
  private final RoomDatabase __db;

  // Inserts a link row; OR REPLACE means a row clashing on a unique constraint replaces the old
  // one instead of failing.
  private final EntityInsertionAdapter<PhoneBookContactsRefModel> __insertionAdapterOfPhoneBookContactsRefModel;

  // Matches a row by both pid and cid, as bound below.
  private final EntityDeletionOrUpdateAdapter<PhoneBookContactsRefModel> __deletionAdapterOfPhoneBookContactsRefModel;

  // Binds the new pid and cid at 1 and 2 and the key values at 3 and 4, all read from the same
  // object.
  private final EntityDeletionOrUpdateAdapter<PhoneBookContactsRefModel> __updateAdapterOfPhoneBookContactsRefModel;

  // Shared statements are compiled once and lent out by acquire; release must follow, or the
  // statement is not handed back for reuse.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPhoneBook;

  public PhoneBookContactsRefDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoneBookContactsRefModel = new EntityInsertionAdapter<PhoneBookContactsRefModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `phonebook_contacts_ref` (`pid`,`cid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneBookContactsRefModel value) {
        stmt.bindLong(1, value.getPid());
        stmt.bindLong(2, value.getCid());
      }
    };
    this.__deletionAdapterOfPhoneBookContactsRefModel = new EntityDeletionOrUpdateAdapter<PhoneBookContactsRefModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `phonebook_contacts_ref` WHERE `pid` = ? AND `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneBookContactsRefModel value) {
        stmt.bindLong(1, value.getPid());
        stmt.bindLong(2, value.getCid());
      }
    };
    this.__updateAdapterOfPhoneBookContactsRefModel = new EntityDeletionOrUpdateAdapter<PhoneBookContactsRefModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `phonebook_contacts_ref` SET `pid` = ?,`cid` = ? WHERE `pid` = ? AND `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneBookContactsRefModel value) {
        stmt.bindLong(1, value.getPid());
        stmt.bindLong(2, value.getCid());
        stmt.bindLong(3, value.getPid());
        stmt.bindLong(4, value.getCid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from phonebook_contacts_ref";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPhoneBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from phonebook_contacts_ref where pid=?";
        return _query;
      }
    };
  }

  // Returns an empty list because every bound value is an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<PhoneBookContactsRefModel> values) {
    // Room throws here if the call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one rowid per value, in list order.
      List<Long> _result = __insertionAdapterOfPhoneBookContactsRefModel.insertAndReturnIdsList(values);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only when setTransactionSuccessful ran; an exception skips that
      // call and rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement is returned even when executeUpdateDelete
      // throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByPhoneBookAndIds(final int pid, final List<Integer> cids) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on the list size, so it cannot use a shared statement. For example,
    // cids [4,9] give "pid=? and cid in(?,?)", with pid bound at 1, 4 at 2 and 9 at 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from phonebook_contacts_ref where pid=");
    _stringBuilder.append("?");
    _stringBuilder.append(" and cid in(");
    final int _inputSize = cids.size();
    // An empty list appends no placeholders, leaving "in()".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pid);
    _argIndex = 2;
    for (Integer _item : cids) {
      // A null id is bound as NULL; cid=NULL is never true, so that entry deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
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
  public void deleteByPhoneBook(final int pid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhoneBook.acquire();
    int _argIndex = 1;
    // The only placeholder is pid, at index 1.
    _stmt.bindLong(_argIndex, pid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPhoneBook.release(_stmt);
    }
  }
}
