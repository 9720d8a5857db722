/*
 * Room queries on the linked_id table: list all rows, find one row by linked id with or without
 * its start time, and set the state of matching rows.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.List;

/**
 * Linked ids of calls with the time their call started and their state.
 */
@Dao
public interface LinkedIdDao extends BaseDao<LinkedIdModel> {

    @Query("select * from linked_id")
    List<LinkedIdModel> getAllLinkedIds();

    /**
     * A linked id can appear with several start times; limit 1 then returns one of them in no set
     * order, so use the timestamp query to pick one call.
     */
    @Query("select * from linked_id where linkedId=:linkedId limit 1")
    LinkedIdModel getByLinkedId(String linkedId);

    @Query("select * from linked_id where linkedId=:linkedId and startTimestamp=:startTimestamp limit 1")
    LinkedIdModel getByLinkedIdAndTimestamp(String linkedId, long startTimestamp);

    /**
     * Changes every row matching both keys; when none match, nothing happens.
     */
    @Query("update linked_id set state=:state where linkedId=:linkedId and startTimestamp=:startTimestamp")
    void updateState(String linkedId, long startTimestamp, int state);
}
