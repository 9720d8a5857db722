package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;

/**
 * The general config is one row: reads take the first row, and callers insert it on the first
 * write and update it afterwards.
 */
@Dao
public interface GeneralConfigDao extends BaseDao<GeneralConfigVo> {

    @Query("select * from general_config limit 1")
    GeneralConfigVo query();

    default GeneralConfigVo get() {
        return query();
    }

    default GeneralConfigVo getConfig() {
        return query();
    }
}
