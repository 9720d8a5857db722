/*
 * Declares the Room queries for the ext_group table and its ext_group_ref link table, plus default
 * methods that give alternate caller names to those queries and to BaseDao's list operations. A
 * group counts as visible when its own visibility or its parentVisibility equals 1. The visibility
 * writes here also clear parentVisibility, while the member-based write sets only
 * parentVisibility.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.List;

@Dao
public interface ExtGroupDao extends BaseDao<ExtGroupModel> {
    @Query("delete from ext_group")
    void deleteAll();

    @Query("update ext_group set visibility=:visibility,parentVisibility=''")
    void setVisibilityForAll(int visibility);

    @Query("delete from ext_group where id in(:ids)")
    void deleteByIds(List<Integer> ids);

    @Query("update ext_group set visibility=:visibility,parentVisibility='' where id in(:ids)")
    void setVisibilityForIds(int visibility, List<Integer> ids);

    @Query("update ext_group set parentVisibility=:visibility where id in(:ids)")
    void setParentVisibilityForIds(int visibility, List<Integer> ids);

    /**
     * Reads member ids from the ext_group_ref link table, not from ext_group, and keeps only links
     * whose own visibility is 1.
     */
    @Query("select ext_id from ext_group_ref where group_id=:groupId and visibility=1")
    List<Integer> getExtIdsInGroup(int groupId);

    @Query("select * from ext_group where visibility=1 or parentVisibility=1 order by type desc")
    List<ExtGroupModel> getVisibleGroups();

    @Query("select * from ext_group where id=:id and (visibility=1 or parentVisibility=1) limit 1")
    ExtGroupModel getVisibleById(int id);

    @Query("select * from ext_group where id=:id limit 1")
    ExtGroupModel queryById(int id);

    /**
     * Returns only the visible groups, with the highest type first, not every row of the table.
     */
    default List<ExtGroupModel> queryAll() {
        return getVisibleGroups();
    }

    default List<Integer> queryExtIds(int groupId) {
        return getExtIdsInGroup(groupId);
    }

    default List<Long> insertOrReplace(List<ExtGroupModel> groups) {
        return insertAll(groups);
    }

    default void delete(List<ExtGroupModel> groups) {
        deleteAll(groups);
    }

    default void update(List<ExtGroupModel> groups) {
        updateAll(groups);
    }

    default void updateAllVisibility(int visibility) {
        setVisibilityForAll(visibility);
    }

    default void updateVisibility(int visibility, List<Integer> ids) {
        setVisibilityForIds(visibility, ids);
    }

    /**
     * Sets only parentVisibility on the listed groups, so a group made visible this way keeps its
     * own visibility value.
     */
    default void updateVisibilityByMembers(int visibility, List<Integer> ids) {
        setParentVisibilityForIds(visibility, ids);
    }
}
