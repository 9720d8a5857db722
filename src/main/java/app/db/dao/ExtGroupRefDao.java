/*
 * Queries and edits the ext_group_ref link table, where each row pairs one ext_id with one
 * group_id and carries a visibility flag. Callers read member ids or group ids from it, then look
 * the extensions or groups up elsewhere.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ExtGroupRefModel;

import java.util.List;

/**
 * Links extensions (ext_id) to extension groups (group_id); visibility 1 marks a member the user
 * may see.
 */
@Dao
public interface ExtGroupRefDao extends BaseDao<ExtGroupRefModel> {

    /**
     * Only another name for insertAll; how clashing rows are handled depends on that inherited
     * insert.
     */
    default List<Long> insertOrReplace(List<ExtGroupRefModel> refs) {
        return insertAll(refs);
    }

    @Query("delete from ext_group_ref")
    void deleteAll();

    @Query("delete from ext_group_ref where ext_id in (:ids)")
    void deleteByIds(List<Integer> ids);

    @Query("delete from ext_group_ref where group_id in (:groupIds)")
    void deleteByGroupIds(List<Integer> groupIds);

    /**
     * Deletes every pairing of the two lists, not matched pairs: extIds [1,2] with groupIds
     * [10,20] removes all four combinations.
     */
    @Query("delete from ext_group_ref where ext_id in (:extIds) and group_id in (:groupIds)")
    void deleteByExtIdsAndGroupIds(List<Integer> extIds, List<Integer> groupIds);

    @Query("select DISTINCT ext_id from ext_group_ref")
    List<Integer> queryAllExtIds();

    @Query("select DISTINCT ext_id from ext_group_ref where visibility=1")
    List<Integer> queryVisibleExtIds();

    @Query("select ext_id from ext_group_ref where group_id=:groupId")
    List<Integer> queryExtIdsByGroupId(int groupId);

    @Query("select DISTINCT group_id from ext_group_ref where ext_id in (:extIds)")
    List<Integer> queryGroupIdsByExtIds(List<Integer> extIds);

    /**
     * Hidden members are not counted, so a group of five with two members at visibility 0 gives 3.
     */
    @Query("select count(*) from ext_group_ref where group_id=:groupId and visibility=1")
    int countByGroupId(int groupId);

    @Query("update ext_group_ref set visibility=:visibility")
    void updateAllVisibility(int visibility);

    @Query("update ext_group_ref set visibility=:visibility where group_id in (:groupIds)")
    void updateVisibilityByGroupIds(int visibility, List<Integer> groupIds);

    @Query("update ext_group_ref set visibility=:visibility where ext_id in (:extIds)")
    void updateVisibilityByExtIds(int visibility, List<Integer> extIds);
}
