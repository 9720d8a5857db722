package app.db.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Update;

import java.util.List;

/**
 * Shared write operations for the DAOs. On insert, REPLACE deletes a conflicting row and inserts
 * the new one. Update and delete find rows by primary key.
 */
public interface BaseDao<T> {
    /**
     * Insert an object in the database.
     *
     * @param obj the object to be inserted.
     * @return The SQLite row id
     */
    @Insert(onConflict = REPLACE)
    Long insert(T obj);

    /**
     * Insert an array of objects in the database.
     *
     * @param obj the objects to be inserted.
     * @return The SQLite row ids
     */
    @Insert(onConflict = REPLACE)
    List<Long> insertAll(List<T> obj);

    /**
     * Update an object from the database.
     *
     * @param obj the object to be updated
     */
    @Update(onConflict = REPLACE)
    void update(T obj);

    /**
     * Update an array of objects from the database.
     *
     * @param obj the object to be updated
     */
    @Update(onConflict = REPLACE)
    void updateAll(List<T> obj);

    /**
     * Delete an object from the database
     *
     * @param obj the object to be deleted
     */
    @Delete
    void delete(T obj);

    /**
     * Delete a list of values from the database
     *
     * @param obj the value to be deleted
     */
    @Delete
    void deleteAll(List<T> obj);
}
