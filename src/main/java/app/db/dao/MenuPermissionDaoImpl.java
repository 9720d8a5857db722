/*
 * Room DAO implementation for the menu_permission table. The constructor builds three statement
 * adapters, each holding its SQL and the order in which entity fields bind to parameters. insert
 * and update each run one adapter inside a transaction. getMenuPermission reads the single row
 * stored with id 0, mapping columns to fields by name.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.business.pbxpermission.vo.MenuPermissionVo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MenuPermissionDaoImpl implements MenuPermissionDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a row whose id already exists replaces that row instead
  // of failing.
  private final EntityInsertionAdapter<MenuPermissionVo> __insertionAdapterOfMenuPermissionVo;

  private final EntityDeletionOrUpdateAdapter<MenuPermissionVo> __deletionAdapterOfMenuPermissionVo;

  private final EntityDeletionOrUpdateAdapter<MenuPermissionVo> __updateAdapterOfMenuPermissionVo;

  public MenuPermissionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenuPermissionVo = new EntityInsertionAdapter<MenuPermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menu_permission` (`id`,`extension`,`contact`,`chat`,`videoConference`,`mobileConference`,`callLogs`,`voicemail`,`recording`,`setting`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuPermissionVo value) {
        // Binding positions 1 to 10 must follow the column order in createQuery exactly, or values
        // land in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getExtension());
        stmt.bindLong(3, value.getContact());
        stmt.bindLong(4, value.getChat());
        stmt.bindLong(5, value.getVideoConference());
        stmt.bindLong(6, value.getMobileConference());
        stmt.bindLong(7, value.getCallLogs());
        stmt.bindLong(8, value.getVoicemail());
        stmt.bindLong(9, value.getRecording());
        stmt.bindLong(10, value.getSetting());
      }
    };
    this.__deletionAdapterOfMenuPermissionVo = new EntityDeletionOrUpdateAdapter<MenuPermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `menu_permission` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuPermissionVo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMenuPermissionVo = new EntityDeletionOrUpdateAdapter<MenuPermissionVo>(__db) {
      @Override
      public String createQuery() {
        // Uses UPDATE OR REPLACE, so a constraint conflict removes the conflicting row instead of
        // aborting the update.
        return "UPDATE OR REPLACE `menu_permission` SET `id` = ?,`extension` = ?,`contact` = ?,`chat` = ?,`videoConference` = ?,`mobileConference` = ?,`callLogs` = ?,`voicemail` = ?,`recording` = ?,`setting` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuPermissionVo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getExtension());
        stmt.bindLong(3, value.getContact());
        stmt.bindLong(4, value.getChat());
        stmt.bindLong(5, value.getVideoConference());
        stmt.bindLong(6, value.getMobileConference());
        stmt.bindLong(7, value.getCallLogs());
        stmt.bindLong(8, value.getVoicemail());
        stmt.bindLong(9, value.getRecording());
        stmt.bindLong(10, value.getSetting());
        // The 11th parameter fills the WHERE clause, so the row is matched by its own id and the
        // id is set to the same value.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  // Returns an empty list because every column is read and written as a plain integer, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final MenuPermissionVo menuPermissionVo) {
    // Fails fast if called from inside a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMenuPermissionVo.insertAndReturnId(menuPermissionVo);
      // Marking the transaction successful before endTransaction commits it. If the insert throws,
      // this line is skipped and the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MenuPermissionVo menuPermissionVo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so an entity whose id has no row updates nothing
      // and raises no error.
      __updateAdapterOfMenuPermissionVo.handle(menuPermissionVo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MenuPermissionVo getMenuPermission() {
    // Always reads the fixed id 0, so the table is used as a single-row store.
    final String _sql = "select * from menu_permission where id=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing from the cursor, instead of quietly reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfChat = CursorUtil.getColumnIndexOrThrow(_cursor, "chat");
      final int _cursorIndexOfVideoConference = CursorUtil.getColumnIndexOrThrow(_cursor, "videoConference");
      final int _cursorIndexOfMobileConference = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileConference");
      final int _cursorIndexOfCallLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogs");
      final int _cursorIndexOfVoicemail = CursorUtil.getColumnIndexOrThrow(_cursor, "voicemail");
      final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
      final int _cursorIndexOfSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "setting");
      final MenuPermissionVo _result;
      if(_cursor.moveToFirst()) {
        _result = new MenuPermissionVo();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setExtension(_cursor.getInt(_cursorIndexOfExtension));
        _result.setContact(_cursor.getInt(_cursorIndexOfContact));
        _result.setChat(_cursor.getInt(_cursorIndexOfChat));
        _result.setVideoConference(_cursor.getInt(_cursorIndexOfVideoConference));
        _result.setMobileConference(_cursor.getInt(_cursorIndexOfMobileConference));
        _result.setCallLogs(_cursor.getInt(_cursorIndexOfCallLogs));
        _result.setVoicemail(_cursor.getInt(_cursorIndexOfVoicemail));
        _result.setRecording(_cursor.getInt(_cursorIndexOfRecording));
        _result.setSetting(_cursor.getInt(_cursorIndexOfSetting));
      } else {
        // With no row for id 0 the method returns null, so callers must handle a missing record.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
