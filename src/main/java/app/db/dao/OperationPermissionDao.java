/*
 * Room DAO that reads the operation_permission row with id 0, returning null when that row is
 * absent.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo;

@Dao
public interface OperationPermissionDao extends BaseDao<OperationPermissionVo> {

    @Query("select * from operation_permission where id=0")
    OperationPermissionVo getOperationPermission();
}
