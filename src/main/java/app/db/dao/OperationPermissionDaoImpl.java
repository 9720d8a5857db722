/*
 * Persists the operation permission flags, one integer column per permission, in the
 * operation_permission table. The constructor builds statement adapters bound to the given
 * RoomDatabase. insert and update hand a whole OperationPermissionVo to those adapters inside a
 * transaction, and getOperationPermission reads the row with id 0 back into a new object. The
 * INSERT and UPDATE column lists, the bind positions and the cursor reads must all name the same
 * 24 columns in step, so a new permission has to be added in each of them.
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

import com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo;

import java.util.Collections;
import java.util.List;

public final class OperationPermissionDaoImpl implements OperationPermissionDao {
  /**
   * Database that every adapter and query here runs against; it also supplies the transaction
   * calls.
   */
  private final RoomDatabase __db;

  /**
   * Reused by insert; its INSERT OR REPLACE text fixes the placeholder order that bind follows.
   */
  private final EntityInsertionAdapter<OperationPermissionVo> __insertionAdapterOfOperationPermissionVo;

  private final EntityDeletionOrUpdateAdapter<OperationPermissionVo> __deletionAdapterOfOperationPermissionVo;

  /**
   * Used by update; its statement binds the id twice, once in SET and once in WHERE.
   */
  private final EntityDeletionOrUpdateAdapter<OperationPermissionVo> __updateAdapterOfOperationPermissionVo;

  /**
   * Adapters are created here rather than per call, so each statement's SQL is built once and
   * compiled against __db when first used.
   */
  public OperationPermissionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Because of OR REPLACE, inserting an object whose id conflicts with an existing row
    // overwrites that row instead of failing.
    this.__insertionAdapterOfOperationPermissionVo = new EntityInsertionAdapter<OperationPermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `operation_permission` (`id`,`user_information`,`user_dod`,`user_status_view`,`presence_information`,`presence_call_forwarding`,`presence_ring_strategy`,`presence_ring_timeout`,`presence_option`,`voicemail_enable`,`voicemail_greeting`,`audiovideo_multimedia_device`,`audiovideo_headset_integration`,`features_notifications`,`features_call`,`features_presence_switch`,`features_teams_synchronization`,`features_boss_extension`,`features_call_handling`,`features_popup_url`,`functionkey`,`outlook`,`setting_change_password`,`setting_security`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OperationPermissionVo value) {
        // Positions follow the column list in createQuery: 1 is id, 2 is user_information, and so
        // on up to 24, setting_security. Shifting one bind would store every later flag in the
        // wrong column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUser_information());
        stmt.bindLong(3, value.getUser_dod());
        stmt.bindLong(4, value.getUser_status_view());
        stmt.bindLong(5, value.getPresence_information());
        stmt.bindLong(6, value.getPresence_call_forwarding());
        stmt.bindLong(7, value.getPresence_ring_strategy());
        stmt.bindLong(8, value.getPresence_ring_timeout());
        stmt.bindLong(9, value.getPresence_option());
        stmt.bindLong(10, value.getVoicemail_enable());
        stmt.bindLong(11, value.getVoicemail_greeting());
        stmt.bindLong(12, value.getAudiovideo_multimedia_device());
        stmt.bindLong(13, value.getAudiovideo_headset_integration());
        stmt.bindLong(14, value.getFeatures_notifications());
        stmt.bindLong(15, value.getFeatures_call());
        stmt.bindLong(16, value.getFeatures_presence_switch());
        stmt.bindLong(17, value.getFeatures_teams_synchronization());
        stmt.bindLong(18, value.getFeatures_boss_extension());
        stmt.bindLong(19, value.getFeatures_call_handling());
        stmt.bindLong(20, value.getFeatures_popup_url());
        stmt.bindLong(21, value.getFunctionkey());
        stmt.bindLong(22, value.getOutlook());
        stmt.bindLong(23, value.getSetting_change_password());
        // Last of the 24 insert placeholders, matching setting_security at the end of the column
        // list.
        stmt.bindLong(24, value.getSetting_security());
      }
    };
    this.__deletionAdapterOfOperationPermissionVo = new EntityDeletionOrUpdateAdapter<OperationPermissionVo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `operation_permission` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OperationPermissionVo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Every column, id included, is rewritten from the object, and the WHERE clause matches on the
    // same id, so the row keeps its key and only the flags change.
    this.__updateAdapterOfOperationPermissionVo = new EntityDeletionOrUpdateAdapter<OperationPermissionVo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a SET that breaks a uniqueness constraint replaces the clashing row
        // instead of aborting.
        return "UPDATE OR REPLACE `operation_permission` SET `id` = ?,`user_information` = ?,`user_dod` = ?,`user_status_view` = ?,`presence_information` = ?,`presence_call_forwarding` = ?,`presence_ring_strategy` = ?,`presence_ring_timeout` = ?,`presence_option` = ?,`voicemail_enable` = ?,`voicemail_greeting` = ?,`audiovideo_multimedia_device` = ?,`audiovideo_headset_integration` = ?,`features_notifications` = ?,`features_call` = ?,`features_presence_switch` = ?,`features_teams_synchronization` = ?,`features_boss_extension` = ?,`features_call_handling` = ?,`features_popup_url` = ?,`functionkey` = ?,`outlook` = ?,`setting_change_password` = ?,`setting_security` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OperationPermissionVo value) {
        // Placeholders 1 to 24 follow the SET list, in the same order as the insert bind.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUser_information());
        stmt.bindLong(3, value.getUser_dod());
        stmt.bindLong(4, value.getUser_status_view());
        stmt.bindLong(5, value.getPresence_information());
        stmt.bindLong(6, value.getPresence_call_forwarding());
        stmt.bindLong(7, value.getPresence_ring_strategy());
        stmt.bindLong(8, value.getPresence_ring_timeout());
        stmt.bindLong(9, value.getPresence_option());
        stmt.bindLong(10, value.getVoicemail_enable());
        stmt.bindLong(11, value.getVoicemail_greeting());
        stmt.bindLong(12, value.getAudiovideo_multimedia_device());
        stmt.bindLong(13, value.getAudiovideo_headset_integration());
        stmt.bindLong(14, value.getFeatures_notifications());
        stmt.bindLong(15, value.getFeatures_call());
        stmt.bindLong(16, value.getFeatures_presence_switch());
        stmt.bindLong(17, value.getFeatures_teams_synchronization());
        stmt.bindLong(18, value.getFeatures_boss_extension());
        stmt.bindLong(19, value.getFeatures_call_handling());
        stmt.bindLong(20, value.getFeatures_popup_url());
        stmt.bindLong(21, value.getFunctionkey());
        stmt.bindLong(22, value.getOutlook());
        stmt.bindLong(23, value.getSetting_change_password());
        stmt.bindLong(24, value.getSetting_security());
        // Placeholder 25 is the WHERE id: an object with id 7 updates only row 7, and if no such
        // row exists nothing is written.
        stmt.bindLong(25, value.getId());
      }
    };
  }

  /**
   * Empty because every column is read and bound as a plain integer, so no type converters are
   * involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final OperationPermissionVo operationPermissionVo) {
    // Room's guard against running this blocking write inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      final Long _result = __insertionAdapterOfOperationPermissionVo.insertAndReturnId(operationPermissionVo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OperationPermissionVo operationPermissionVo) {
    // Same transaction wrapping as insert, so a throwing update leaves the row as it was.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded here, so callers cannot tell
      // a missing row from a successful update.
      __updateAdapterOfOperationPermissionVo.handle(operationPermissionVo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public OperationPermissionVo getOperationPermission() {
    // Only the row with id 0 is ever read; an object inserted with id 5 is stored but never
    // returned here.
    final String _sql = "select * from operation_permission where id=0";
    // No bind arguments, because the id is fixed in the SQL text; the pooled query object is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once; a renamed or dropped column throws instead of
      // silently reading another field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "user_information");
      final int _cursorIndexOfUserDod = CursorUtil.getColumnIndexOrThrow(_cursor, "user_dod");
      final int _cursorIndexOfUserStatusView = CursorUtil.getColumnIndexOrThrow(_cursor, "user_status_view");
      final int _cursorIndexOfPresenceInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_information");
      final int _cursorIndexOfPresenceCallForwarding = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_call_forwarding");
      final int _cursorIndexOfPresenceRingStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_ring_strategy");
      final int _cursorIndexOfPresenceRingTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_ring_timeout");
      final int _cursorIndexOfPresenceOption = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_option");
      final int _cursorIndexOfVoicemailEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "voicemail_enable");
      final int _cursorIndexOfVoicemailGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "voicemail_greeting");
      final int _cursorIndexOfAudiovideoMultimediaDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "audiovideo_multimedia_device");
      final int _cursorIndexOfAudiovideoHeadsetIntegration = CursorUtil.getColumnIndexOrThrow(_cursor, "audiovideo_headset_integration");
      final int _cursorIndexOfFeaturesNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "features_notifications");
      final int _cursorIndexOfFeaturesCall = CursorUtil.getColumnIndexOrThrow(_cursor, "features_call");
      final int _cursorIndexOfFeaturesPresenceSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "features_presence_switch");
      final int _cursorIndexOfFeaturesTeamsSynchronization = CursorUtil.getColumnIndexOrThrow(_cursor, "features_teams_synchronization");
      final int _cursorIndexOfFeaturesBossExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "features_boss_extension");
      final int _cursorIndexOfFeaturesCallHandling = CursorUtil.getColumnIndexOrThrow(_cursor, "features_call_handling");
      final int _cursorIndexOfFeaturesPopupUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "features_popup_url");
      final int _cursorIndexOfFunctionkey = CursorUtil.getColumnIndexOrThrow(_cursor, "functionkey");
      final int _cursorIndexOfOutlook = CursorUtil.getColumnIndexOrThrow(_cursor, "outlook");
      final int _cursorIndexOfSettingChangePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_change_password");
      final int _cursorIndexOfSettingSecurity = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_security");
      final OperationPermissionVo _result;
      // moveToFirst reads at most one row. With no id 0 row the method returns null, so callers
      // must check for null before reading flags.
      if(_cursor.moveToFirst()) {
        _result = new OperationPermissionVo();
        // Fields are filled in the same order as the index lookups above, one setter per column.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setUser_information(_cursor.getInt(_cursorIndexOfUserInformation));
        _result.setUser_dod(_cursor.getInt(_cursorIndexOfUserDod));
        _result.setUser_status_view(_cursor.getInt(_cursorIndexOfUserStatusView));
        _result.setPresence_information(_cursor.getInt(_cursorIndexOfPresenceInformation));
        _result.setPresence_call_forwarding(_cursor.getInt(_cursorIndexOfPresenceCallForwarding));
        _result.setPresence_ring_strategy(_cursor.getInt(_cursorIndexOfPresenceRingStrategy));
        _result.setPresence_ring_timeout(_cursor.getInt(_cursorIndexOfPresenceRingTimeout));
        _result.setPresence_option(_cursor.getInt(_cursorIndexOfPresenceOption));
        _result.setVoicemail_enable(_cursor.getInt(_cursorIndexOfVoicemailEnable));
        _result.setVoicemail_greeting(_cursor.getInt(_cursorIndexOfVoicemailGreeting));
        _result.setAudiovideo_multimedia_device(_cursor.getInt(_cursorIndexOfAudiovideoMultimediaDevice));
        _result.setAudiovideo_headset_integration(_cursor.getInt(_cursorIndexOfAudiovideoHeadsetIntegration));
        _result.setFeatures_notifications(_cursor.getInt(_cursorIndexOfFeaturesNotifications));
        _result.setFeatures_call(_cursor.getInt(_cursorIndexOfFeaturesCall));
        _result.setFeatures_presence_switch(_cursor.getInt(_cursorIndexOfFeaturesPresenceSwitch));
        _result.setFeatures_teams_synchronization(_cursor.getInt(_cursorIndexOfFeaturesTeamsSynchronization));
        _result.setFeatures_boss_extension(_cursor.getInt(_cursorIndexOfFeaturesBossExtension));
        _result.setFeatures_call_handling(_cursor.getInt(_cursorIndexOfFeaturesCallHandling));
        _result.setFeatures_popup_url(_cursor.getInt(_cursorIndexOfFeaturesPopupUrl));
        _result.setFunctionkey(_cursor.getInt(_cursorIndexOfFunctionkey));
        _result.setOutlook(_cursor.getInt(_cursorIndexOfOutlook));
        _result.setSetting_change_password(_cursor.getInt(_cursorIndexOfSettingChangePassword));
        // setting_security is the last of the 24 columns; keep this list in step with the insert
        // and update binds.
        _result.setSetting_security(_cursor.getInt(_cursorIndexOfSettingSecurity));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
