/*
 * Deletes and reads conference rows by conference_id and inherits generic writes from BaseDao. The
 * two default methods only forward to deleteById and getById, giving callers second names for the
 * same queries.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ConferenceModel;

import java.util.List;

@Dao
public interface ConferenceDao extends BaseDao<ConferenceModel> {
    @Query("delete from conference where conference_id=:conferenceId")
    void deleteById(String conferenceId);

    @Query("delete from conference")
    void deleteAll();

    @Query("select * from conference ")
    List<ConferenceModel> getAll();

    @Query("select * from conference where conference_id=:conferenceId")
    ConferenceModel getById(String conferenceId);

    default void deleteByConferenceId(String conferenceId) {
        deleteById(conferenceId);
    }

    default ConferenceModel getByConferenceId(String conferenceId) {
        return getById(conferenceId);
    }
}
