package app.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.RouteModel;

import java.util.List;

/**
 * Dial routes by prefix. custom is "0" for routes from the PBX and "1" for the user's own.
 */
@Dao
public interface RouteDao extends BaseDao<RouteModel> {

    @Query("select * from route")
    List<RouteModel> queryAll();

    @Query("select * from route where custom=:custom")
    List<RouteModel> queryByCustom(String custom);

    @Query("select * from route where prefix=:prefix limit 1")
    RouteModel queryByPrefix(String prefix);

    @Query("delete from route")
    void deleteAll();

    @Query("delete from route where custom=:custom")
    void deleteByCustom(String custom);

    @Query("delete from route where id=:id")
    void deleteById(Long id);

    /**
     * Counts the routes of this kind with this prefix: the prefix check of a route being saved
     * (a positive count means the prefix is already used).
     */
    @Query("select count(*) from route where custom=:custom and prefix=:prefix")
    int deleteForPSeries(String custom, String prefix);

    /**
     * Counts the routes of this kind with this name: the name check of a route being saved.
     */
    @Query("select count(*) from route where custom=:custom and name=:name")
    int deleteForSSeries(String custom, String name);
}
