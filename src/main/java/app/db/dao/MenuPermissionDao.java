/*
 * Room access to the menu permission: a read of the id-0 row, insert-or-replace and update of a
 * MenuPermissionVo.
 */
package app.db.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.jaltalin.linkus.business.pbxpermission.vo.MenuPermissionVo;

/**
 * The menu permission is the one row with id 0.
 */
@Dao
public interface MenuPermissionDao {

    /**
     * Null until a row with id 0 has been stored.
     */
    @Query("select * from menu_permission where id=0")
    MenuPermissionVo getMenuPermission();

    /**
     * REPLACE overwrites a row with the same primary key; the Long is the row id Room returns.
     */
    @Insert(onConflict = REPLACE)
    Long insert(MenuPermissionVo menuPermissionVo);

    @Update(onConflict = REPLACE)
    void update(MenuPermissionVo menuPermissionVo);
}
