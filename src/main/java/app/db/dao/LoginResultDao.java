package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.LoginResultModel;

/**
 * The last login result is one row (LoginManager stores it with id 1).
 */
@Dao
public interface LoginResultDao extends BaseDao<LoginResultModel> {

    @Query("select * from login_result limit 1")
    LoginResultModel getLoginResult();
}
