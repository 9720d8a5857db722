/*
 * Queries and updates the organization tree, its organization_ref links to extensions, and
 * extension visibility. Organizations form a tree through parent_id. The recursive queries build a
 * temporary table named digui that either climbs from a row to its parents (digui.parent_id =
 * organization.id) or descends to its children (digui.id = organization.parent_id). An
 * organization counts as visible when visibility=1 or parentVisibility=1, and a link counts only
 * when its own visibility is 1. The default methods at the end forward to these queries under
 * other names.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import java.util.List;

@Dao
public interface OrganizationDao extends BaseDao<OrganizationModel> {

    /**
     * Setting visibility directly also clears parentVisibility to '', so only the new value
     * decides whether these rows show; an empty id list changes nothing.
     */
    @Query("update organization set visibility=:visibility,parentVisibility='' where id in(:ids)")
    void updateVisibility(int visibility, List<Integer> ids);

    @Query("delete from organization where id in(:orgIds)")
    void deleteByOrgIds(List<Integer> orgIds);

    @Query("update organization set parentVisibility=:visibility where id in(:ids)")
    void updateParentVisibility(int visibility, List<Integer> ids);

    @Query("update organization set visibility=:visibility,parentVisibility=''")
    void setVisibilityForAll(int visibility);

    /**
     * Direct children only, ordered by pos.
     */
    @Query("select * from organization where parent_id=:orgId and (visibility=1 or parentVisibility=1) order by pos")
    List<OrganizationModel> getVisibleChildren(int orgId);

    /**
     * searchFor is used as a LIKE pattern as given, so the caller supplies any % wildcards;
     * parent_id!=0 leaves out rows whose parent is 0.
     */
    @Query("select * from organization where (UPPER(name) like :searchFor or displayNamePinyin like :searchFor or displayNameAcronym like :searchFor) and parent_id!=0 and (visibility=1 or parentVisibility=1)")
    List<OrganizationModel> searchOrganizations(String searchFor);

    /**
     * Climbs from orgId through parent_id toward the root, then keeps the visible rows. For orgId
     * 9 with parent 4 and grandparent 1, it returns whichever of 9, 4 and 1 are visible.
     */
    @Query("with recursive digui as (SELECT * from organization where id =:orgId UNION ALL SELECT organization.* from digui JOIN organization ON digui.parent_id = organization.id )select DISTINCT * from digui where visibility=1 or parentVisibility=1")
    List<OrganizationModel> getVisibleDescendants(int orgId);

    @Query("delete from organization")
    void clearOrganizations();

    @Query("update organization set visibility=0,parentVisibility=''")
    void resetVisibility();

    @Query("select * from organization where id=:id limit 1")
    OrganizationModel getOrganizationById(int id);

    @Query("with recursive digui as (SELECT id,parent_id from organization where id =:orgId UNION ALL SELECT organization.id,organization.parent_id from digui JOIN organization ON digui.parent_id = organization.id )select DISTINCT id from digui ")
    List<Integer> getOrgIdAncestors(int orgId);

    /**
     * Descends from orgId through each child, grandchild and so on; the result includes orgId
     * itself when that row exists.
     */
    @Query("with recursive digui as (SELECT id,parent_id from organization where id =:orgId UNION ALL SELECT organization.id,organization.parent_id from digui JOIN organization ON digui.id = organization.parent_id )select DISTINCT id from digui ")
    List<Integer> getOrgIdTree(int orgId);

    /**
     * Starts from every organization the extension is linked to, whatever the link's visibility,
     * and climbs to their parents.
     */
    @Query("with recursive digui as (SELECT id,parent_id from organization where id in (select org_id from organization_ref where ext_id=:extId order by org_id) UNION ALL SELECT organization.id,organization.parent_id from digui JOIN organization ON digui.parent_id = organization.id )select DISTINCT id from digui ")
    List<Integer> getOrgIdsByExtTree(int extId);

    @Query("select org_id from organization_ref where ext_id=:extId and visibility=1 order by org_id")
    List<Integer> getVisibleOrgIdsByExt(int extId);

    /**
     * Counts orgId and its descendants whose visibility is truthy; parentVisibility is not
     * considered here.
     */
    @Query("with recursive digui as (SELECT id,parent_id,visibility from organization where id =:orgId UNION ALL SELECT organization.id,organization.parent_id,organization.visibility from digui JOIN organization ON digui.id = organization.parent_id )select count(DISTINCT id) from digui where digui.visibility")
    int countVisibleDescendants(int orgId);

    /**
     * Seeds with orgId and its direct children, then descends, counting distinct extensions that
     * have a visible link anywhere in that subtree.
     */
    @Query("with recursive digui as (SELECT * from organization where parent_id =:orgId or id=:orgId UNION ALL SELECT organization.* from digui JOIN organization ON digui.id = organization.parent_id )select count(DISTINCT t.ext_id) from organization_ref t where t.org_id in (select DISTINCT id from digui) and t.visibility=1")
    int countRefsInOrgTree(int orgId);

    @Query("with recursive digui as (SELECT * from organization where id =:orgId UNION ALL SELECT organization.* from digui JOIN organization ON digui.id = organization.parent_id )select DISTINCT t1.* from extension t1 inner join organization_ref t2 on t1.extId=t2.ext_id where t2.org_id in (select DISTINCT id from digui) and t2.visibility=1")
    List<ExtensionModel> getExtensionsInOrgTree(int orgId);

    /**
     * Uses UNION, unlike the UNION ALL of the other recursive queries, so duplicate rows are
     * dropped while recursing; DISTINCT counts each extension once.
     */
    @Query("with recursive digui as (SELECT * from organization where id =:orgId UNION SELECT organization.* from digui JOIN organization ON digui.id = organization.parent_id )select count(DISTINCT t1.extId) from extension t1 inner join organization_ref t2 on t1.extId=t2.ext_id where t2.org_id in (select DISTINCT id from digui) and t2.visibility=1")
    int countExtensionsInOrg(int orgId);

    /**
     * Only extensions linked directly to orgId, not those linked to its sub-organizations.
     */
    @Query("select DISTINCT t1.* from extension t1 inner join organization_ref t2 on t1.extId=t2.ext_id where t2.org_id =:orgId and t2.visibility=1")
    List<ExtensionModel> getExtensionsInOrg(int orgId);

    @Query("with recursive digui as (SELECT * from organization where id =:orgId UNION ALL SELECT organization.* from digui JOIN organization ON digui.id = organization.parent_id )select DISTINCT t1.extId from extension t1 inner join organization_ref t2 on t1.extId=t2.ext_id where t2.org_id in (select DISTINCT id from digui) and t2.visibility=1")
    List<Integer> getExtensionIdsInOrgTree(int orgId);

    /**
     * Writes the extension table, not organization.
     */
    @Query("update extension set visibility=:visibility where extId in (:extIds)")
    void updateExtensionVisibility(int visibility, List<Integer> extIds);

    /**
     * The extension's links to organizations that the user may see.
     */
    @Query("select count(*) from organization_ref where ext_id=:extId and visibility=1")
    int countVisibleRefs(int extId);

    /**
     * Returns a one-element list when the extension exists, otherwise an empty list.
     */
    @Query("select extId from extension where extId=:extId")
    List<Integer> getRelatedExtIds(int extId);

    /**
     * Counts by loading the visible org id list and taking its size.
     */
    default int countVisibleOrgs(int extId) {
        return getVisibleOrgIdsByExt(extId).size();
    }

    default List<Integer> getRelatedOrgIds(int extId) {
        return getVisibleOrgIdsByExt(extId);
    }

    /**
     * Forwards to the upward walk, so the result is orgId and its visible parents up the tree.
     */
    default List<OrganizationModel> getAncestors(int orgId) {
        return getVisibleDescendants(orgId);
    }

    default List<OrganizationModel> getChildren(int orgId) {
        return getVisibleChildren(orgId);
    }

    default OrganizationModel getById(int id) {
        return getOrganizationById(id);
    }

    default List<OrganizationModel> searchByName(String searchFor) {
        return searchOrganizations(searchFor);
    }

    default List<Integer> getSubOrgIds(int orgId) {
        return getOrgIdTree(orgId);
    }

    default List<Integer> getMemberExtIds(int orgId) {
        return getExtensionIdsInOrgTree(orgId);
    }

    /**
     * Runs the same query as getMemberExtIds.
     */
    default List<Integer> getExtIds(int orgId) {
        return getExtensionIdsInOrgTree(orgId);
    }

    default List<ExtensionModel> getExtensions(int orgId) {
        return getExtensionsInOrgTree(orgId);
    }

    default List<ExtensionModel> getVisibleExtensions(int orgId) {
        return getExtensionsInOrg(orgId);
    }

    /**
     * Counts distinct extensions that have a visible link in orgId's subtree.
     */
    default int getCount(int orgId) {
        return countExtensionsInOrg(orgId);
    }

    default void setAllVisibility(int visibility) {
        setVisibilityForAll(visibility);
    }

    default void deleteAll() {
        clearOrganizations();
    }

    default void deleteByIds(List<Integer> ids) {
        deleteByOrgIds(ids);
    }

    /**
     * Runs BaseDao's insertAll, so rows whose key already exists are replaced.
     */
    default List<Long> insertOrReplace(List<OrganizationModel> organizations) {
        return insertAll(organizations);
    }
}
