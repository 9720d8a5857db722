package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.PSeriesUserInfo;

/**
 * The P-series user information of extensions, keyed by the extension's id.
 */
@Dao
public interface PSeriesUserInfoDao extends BaseDao<PSeriesUserInfo> {

    @Query("select * from pseries_user_info where id=:extId limit 1")
    PSeriesUserInfo findByExtId(int extId);
}
