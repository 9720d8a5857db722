/*
 * Reads and clears P-series presence rows and takes its writes from BaseDao.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.PSeriesPresenceModel;

import java.util.List;

@Dao
public interface PSeriesPresenceDao extends BaseDao<PSeriesPresenceModel> {

    @Query("select * from pseriespresence")
    List<PSeriesPresenceModel> getAll();

    @Query("delete from pseriespresence")
    void deleteAll();

    /**
     * Returns one model, or null when no row has that status.
     */
    @Query("select * from pseriespresence where status = :status")
    PSeriesPresenceModel getByStatus(String status);

    /**
     * The P-series presences are keyed by their status.
     */
    default PSeriesPresenceModel findByPresenceId(String presenceId) {
        return getByStatus(presenceId);
    }

    /**
     * Forwards to the inherited insert, so conflict handling is whatever BaseDao declares.
     */
    default void save(PSeriesPresenceModel presenceModel) {
        insert(presenceModel);
    }
}
