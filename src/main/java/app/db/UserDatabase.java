/*
 * Declares the Room schema of the signed-in user's tables and hands out a DAO for each. Room
 * generates the bodies of the abstract accessors, and the concrete accessors only forward to them
 * under other names. Two accessors build plain objects instead of Room DAOs: cacheDao opens
 * SqliteCacheStore with the context that AppDatabase.init stored, and getCallLogDao returns a
 * reader over CallLogManager's list.
 */
package app.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionVo;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.business.pbxpermission.vo.MenuPermissionVo;
import com.jaltalin.linkus.business.pbxpermission.vo.OperationPermissionVo;
import com.jaltalin.linkus.model.CommonVersionModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ContactsVersionModel;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtGroupRefModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LinkedIdModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.OrganizationRefModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PhoneBookContactsRefModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.RouteModel;

import app.cache.CacheEntry;
import app.cache.SqliteCacheStore;
import app.db.dao.CallLogDao;
import app.db.dao.CdrQueuePermissionDao;
import app.db.dao.CommonVersionDao;
import app.db.dao.ConferenceDao;
import app.db.dao.ContactsDao;
import app.db.dao.ContactsVersionDao;
import app.db.dao.ExtGroupDao;
import app.db.dao.ExtGroupRefDao;
import app.db.dao.ExtensionDao;
import app.db.dao.GeneralConfigDao;
import app.db.dao.LinkedIdDao;
import app.db.dao.LoginResultDao;
import app.db.dao.MenuPermissionDao;
import app.db.dao.OperationPermissionDao;
import app.db.dao.OrganizationDao;
import app.db.dao.OrganizationRefDao;
import app.db.dao.PSeriesPresenceDao;
import app.db.dao.PSeriesUserInfoDao;
import app.db.dao.PhoneBookContactsRefDao;
import app.db.dao.PhoneBookDao;
import app.db.dao.PresenceDao;
import app.db.dao.RouteDao;

/**
 * The Room database of the signed-in user's data (settings, permissions, directory caches), as
 * opposed to AccountsDatabase, which holds the accounts of every user. The concrete get*Dao,
 * groupDao, groupMemberDao, orgDao, departmentDao and orgMemberDao methods are names some callers use
 * for the same DAOs; cacheDao is the response cache, which keeps its own database.
 */
@Database(entities = {GeneralConfigVo.class, OperationPermissionVo.class, MenuPermissionVo.class,
        CdrQueuePermissionVo.class, CommonVersionModel.class, LoginResultModel.class, LinkedIdModel.class,
        RouteModel.class, ExtensionModel.class, ExtGroupModel.class, ExtGroupRefModel.class,
        OrganizationModel.class, OrganizationRefModel.class, ContactsModel.class, ContactsVersionModel.class,
        PhoneBookModel.class, PhoneBookContactsRefModel.class, PresenceModel.class, PSeriesPresenceModel.class,
        ConferenceModel.class, PSeriesUserInfo.class}, version = 1)
public abstract class UserDatabase extends RoomDatabase {

    // Room implements each abstract accessor below; a DAO for a new table also needs that table's
    // entity in the entities list above, since Room builds only the listed tables, and a schema
    // change needs a version above 1.
    public abstract GeneralConfigDao generalConfigDao();

    public abstract OperationPermissionDao operationPermissionDao();

    public abstract MenuPermissionDao menuPermissionDao();

    public abstract CdrQueuePermissionDao cdrQueuePermissionDao();

    // Named versionDao, but it serves the CommonVersionModel table.
    public abstract CommonVersionDao versionDao();

    public abstract LoginResultDao loginResultDao();

    public abstract LinkedIdDao linkedIdDao();

    public abstract RouteDao routeDao();

    public abstract ExtensionDao extensionDao();

    public abstract ExtGroupDao extGroupDao();

    public abstract ExtGroupRefDao extGroupRefDao();

    public abstract OrganizationDao organizationDao();

    // Organization membership lives in OrganizationRefModel rows, reached through this accessor
    // and its orgMemberDao alias.
    public abstract OrganizationRefDao organizationMemberDao();

    public abstract ContactsDao contactsDao();

    public abstract ContactsVersionDao contactsVersionDao();

    public abstract PhoneBookDao phoneBookDao();

    public abstract PhoneBookContactsRefDao phoneBookContactsRefDao();

    // Presence is split over two tables, PresenceModel and PSeriesPresenceModel, each with its own
    // DAO.
    public abstract PresenceDao presenceDao();

    public abstract PSeriesPresenceDao pSeriesPresenceDao();

    public abstract ConferenceDao conferenceDao();

    public abstract PSeriesUserInfoDao pSeriesUserInfoDao();

    /**
     * The app's cache of server responses (SqliteCacheStore's own database).
     */
    public BaseDao<CacheEntry> cacheDao() {
        // A new store is built on each call from the context that AppDatabase.init stored, so
        // callers should not expect the same instance twice.
        return new SqliteCacheStore(AppDatabase.getInstance().context);
    }

    // This accessor and those below forward to Room's accessors, so every name for a table reaches
    // the same DAO type.
    public GeneralConfigDao getGeneralConfigDao() {
        return generalConfigDao();
    }

    public ExtensionDao getExtensionDao() {
        return extensionDao();
    }

    public ExtGroupDao getExtGroupDao() {
        return extGroupDao();
    }

    // groupDao and getExtGroupDao are two names for the one extension-group DAO.
    public ExtGroupDao groupDao() {
        return extGroupDao();
    }

    public ExtGroupRefDao getExtGroupRefDao() {
        return extGroupRefDao();
    }

    // Group membership is the ext_group_ref table, so groupMemberDao and getExtGroupRefDao return
    // the same DAO type.
    public ExtGroupRefDao groupMemberDao() {
        return extGroupRefDao();
    }

    public OrganizationDao orgDao() {
        return organizationDao();
    }

    // departmentDao and orgDao both reach the organization table.
    public OrganizationDao departmentDao() {
        return organizationDao();
    }

    public OrganizationRefDao orgMemberDao() {
        return organizationMemberDao();
    }

    public ContactsDao getContactsDao() {
        return contactsDao();
    }

    public ContactsVersionDao getContactsVersionDao() {
        return contactsVersionDao();
    }

    /**
     * Call logs are not stored in this database; this DAO reads CallLogManager's copy.
     */
    public CallLogDao getCallLogDao() {
        // A new, stateless reader is returned on each call; its counts reflect CallLogManager's
        // list at the moment they are asked for.
        return new CallLogDao();
    }
}
