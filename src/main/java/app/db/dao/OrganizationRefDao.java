/*
 * Maintains the organization_ref links between organizations and extensions. It deletes links by
 * organization or by extension, sets their visibility by either side or for all rows, and lists
 * the extensions that have at least one visible link. The default methods forward to these queries
 * under other names.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.OrganizationRefModel;

import java.util.List;

@Dao
public interface OrganizationRefDao extends BaseDao<OrganizationRefModel> {

    /**
     * Changes every link of the given extensions, across all their organizations.
     */
    @Query("update organization_ref set visibility=:visibility where ext_id in(:ids)")
    void updateVisibilityByExt(int visibility, List<Integer> ids);

    @Query("delete from organization_ref where org_id in(:orgIds)")
    void deleteByOrgIds(List<Integer> orgIds);

    @Query("delete from organization_ref where ext_id in(:extIds)")
    void deleteByExtIds(List<Integer> extIds);

    @Query("delete from organization_ref")
    void clearOrganizationRefs();

    @Query("update organization_ref set visibility=:visibility where org_id in(:ids)")
    void updateVisibilityByOrg(int visibility, List<Integer> ids);

    @Query("update organization_ref set visibility=:visibility")
    void setVisibilityForAll(int visibility);

    /**
     * DISTINCT returns each extension once, even when several visible links point to it.
     */
    @Query("select DISTINCT ext_id from organization_ref where visibility=1")
    List<Integer> getVisibleExtIds();

    default void deleteAll() {
        clearOrganizationRefs();
    }

    default List<Long> insertOrReplace(List<OrganizationRefModel> refs) {
        return insertAll(refs);
    }

    default void setAllVisibility(int visibility) {
        setVisibilityForAll(visibility);
    }

    default void updateVisibilityByExtIds(int visibility, List<Integer> ids) {
        updateVisibilityByExt(visibility, ids);
    }

    default void updateVisibilityByOrgIds(int visibility, List<Integer> ids) {
        updateVisibilityByOrg(visibility, ids);
    }
}
