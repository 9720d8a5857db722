/*
 * Reads the single version row of common_version and zeroes its counters; each reset has no WHERE
 * clause, so it writes every row, setting numbers to 0 and text versions to ''.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.CommonVersionModel;

@Dao
public interface CommonVersionDao extends BaseDao<CommonVersionModel> {
    /**
     * limit 1 returns only the first row found, and an empty table gives null.
     */
    @Query("select * from common_version limit 1")
    CommonVersionModel getCommonVersion();

    default CommonVersionModel getVersionModel() {
        return getCommonVersion();
    }

    @Query("update common_version set extVersion=0,extMaxDelVersion=0")
    void resetExtVersion();

    @Query("update common_version set orgVersion=''")
    void resetOrgVersion();

    @Query("update common_version set groupVersion=''")
    void resetGroupVersion();

    @Query("update common_version set pbVersion=''")
    void resetPbVersion();

    @Query("update common_version set permissionVersion=0")
    void resetPermissionVersion();
}
