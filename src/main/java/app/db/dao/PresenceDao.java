/*
 * Declares Room access to the presence table: it lists all rows, looks up or deletes rows by
 * presence_id, and writes one current_id value onto every row. save and findByPresenceId only
 * forward to insert and getByPresenceId.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.PresenceModel;

import java.util.List;

@Dao
public interface PresenceDao extends BaseDao<PresenceModel> {
    @Query("select * from presence")
    List<PresenceModel> getAll();

    @Query("select * from presence where presence_id=:presenceId limit 1")
    PresenceModel getByPresenceId(String presenceId);

    /**
     * Has no WHERE clause, so every row in the table receives the same current_id.
     */
    @Query("update presence set current_id=:currentId")
    void setCurrentId(String currentId);

    @Query("delete from presence where presence_id=:presenceId")
    void deleteByPresenceId(String presenceId);

    default PresenceModel findByPresenceId(String presenceId) {
        return getByPresenceId(presenceId);
    }

    default void save(PresenceModel presenceModel) {
        insert(presenceModel);
    }
}
