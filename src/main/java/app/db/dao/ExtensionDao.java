/*
 * Reads and edits the extension table, keyed by extId and by the ext number, along with its
 * visibility and isFavorite flags. The display queries and keyword searches return only rows at
 * visibility 1. A caller hides every row with a zero reset and then marks the allowed ids visible
 * with updateVisibility.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ExtensionModel;

import java.util.List;

/**
 * The PBX's extensions, found by extId (the PBX's id) or by their number (findByKey). visibility 1 marks the ones the
 * user may see; searches and the display list keep to those. keyword arguments are LIKE patterns.
 */
@Dao
public interface ExtensionDao extends BaseDao<ExtensionModel> {

    @Query("select * from extension")
    List<ExtensionModel> queryAll();

    @Query("select * from extension where visibility=1")
    List<ExtensionModel> queryAllForDisplay();

    @Query("select extId from extension")
    List<Integer> queryAllIds();

    @Query("select * from extension where extId in (:extIds)")
    List<ExtensionModel> queryByIds(List<Integer> extIds);

    /**
     * limit 1 returns a single row even if the id repeats; Room gives null when no row matches.
     */
    @Query("select * from extension where extId=:extId limit 1")
    ExtensionModel findByExtId(int extId);

    default ExtensionModel getByExtId(int extId) {
        return findByExtId(extId);
    }

    /** The key callers look up by is the extension number (the "ext" column). */
    @Query("select * from extension where ext=:extId limit 1")
    ExtensionModel findByKey(String extId);

    /**
     * Runs the same query as findByKey; findByUserName treats a user name as this extension
     * number.
     */
    @Query("select * from extension where ext=:extension limit 1")
    ExtensionModel findByExtension(String extension);

    default ExtensionModel findByUserName(String userName) {
        return findByExtension(userName);
    }

    @Query("select * from extension where imId=:imId limit 1")
    ExtensionModel queryByImId(String imId);

    @Query("select count(*) from extension")
    int getCount();

    /**
     * The keyword is bound as given, so a substring search needs % wildcards from the caller:
     * "%10%" matches ext 1001 or a mobile number containing 10. Email is not searched here.
     */
    @Query("select * from extension where visibility=1 and (ext like :keyword or name like :keyword"
            + " or mobile like :keyword or displayNamePinyin like :keyword or displayNameAcronym like :keyword)")
    List<ExtensionModel> searchByKeyword(String keyword);

    default List<ExtensionModel> searchContactsByKeyword(String keyword) {
        return searchByKeyword(keyword);
    }

    /**
     * Same filters as searchByKeyword, with email added.
     */
    @Query("select * from extension where visibility=1 and (ext like :keyword or name like :keyword"
            + " or mobile like :keyword or displayNamePinyin like :keyword or displayNameAcronym like :keyword"
            + " or email like :keyword)")
    List<ExtensionModel> searchContactsByKeywordWithEmail(String keyword);

    @Query("delete from extension")
    void deleteAll();

    @Query("delete from extension where extId in (:extIds)")
    void deleteByExtIds(List<Integer> extIds);

    default List<Long> insertAllReturningIds(List<ExtensionModel> extensions) {
        return insertAll(extensions);
    }

    @Query("update extension set visibility=:visibility")
    void setAllVisibility(int visibility);

    default void updateAllVisibility(int visibility) {
        setAllVisibility(visibility);
    }

    /**
     * clearVisibility and resetVisibility both set every row to 0, after which queryAllForDisplay
     * and the searches return nothing until some rows are set back to 1.
     */
    default void clearVisibility() {
        setAllVisibility(0);
    }

    default void resetVisibility() {
        setAllVisibility(0);
    }

    @Query("update extension set visibility=:visibility where extId in (:extIds)")
    void updateVisibility(int visibility, List<Integer> extIds);

    @Query("select * from extension where isFavorite=1")
    List<ExtensionModel> getFavorites();

    @Query("select count(*) from extension where isFavorite=1")
    int getFavoriteCount();

    /**
     * To replace the favorite set, call clearFavorites before setFavorites; setFavorites only
     * raises flags and never clears rows missing from its list.
     */
    @Query("update extension set isFavorite=0")
    void clearFavorites();

    @Query("update extension set isFavorite=1 where extId in (:extIds)")
    void setFavorites(List<Integer> extIds);

    /**
     * Room stores the boolean as 0 or 1, which matches the isFavorite=1 filters above.
     */
    @Query("update extension set isFavorite=:isFavorite where extId=:extId")
    void updateFavorite(int extId, boolean isFavorite);
}
