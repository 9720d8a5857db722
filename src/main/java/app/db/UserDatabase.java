package app.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionVo;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo;

import app.db.dao.CdrQueuePermissionDao;
import app.db.dao.GeneralConfigDao;
import app.db.dao.OperationPermissionDao;

/**
 * The Room database of the signed-in user's data (settings, permissions, directory caches), as
 * opposed to AccountsDatabase, which holds the accounts of every user. The get*Dao methods are the
 * names some callers use for the same DAOs.
 */
@Database(entities = {GeneralConfigVo.class, OperationPermissionVo.class, CdrQueuePermissionVo.class},
        version = 1)
public abstract class UserDatabase extends RoomDatabase {

    public abstract GeneralConfigDao generalConfigDao();

    public abstract OperationPermissionDao operationPermissionDao();

    public abstract CdrQueuePermissionDao cdrQueuePermissionDao();

    public GeneralConfigDao getGeneralConfigDao() {
        return generalConfigDao();
    }
}
