/*
 * Room DAO for the account table: it lists all rows, or finds one row matching an extension and
 * snCode. getByExtensionAndSn simply delegates to findAccount.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.AccountModel;

import java.util.List;

@Dao
public interface AccountDao extends BaseDao<AccountModel> {

    @Query("select * from account")
    List<AccountModel> getAll();

    @Query("select * from account where extension=:extension and snCode=:sn limit 1")
    AccountModel findAccount(String extension, String sn);

    default AccountModel getByExtensionAndSn(String extension, String sn) {
        return findAccount(extension, sn);
    }
}
