/*
 * Room DAO for the cdr_queue_permission table; the no-argument deleteAll empties the whole table
 * through clear, while BaseDao's deleteAll(List) removes only the given rows.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionVo;

import java.util.List;

@Dao
public interface CdrQueuePermissionDao extends BaseDao<CdrQueuePermissionVo> {
    @Query("delete from cdr_queue_permission")
    void clear();

    @Query("select * from cdr_queue_permission")
    List<CdrQueuePermissionVo> getAll();

    default void deleteAll() {
        clear();
    }
}
