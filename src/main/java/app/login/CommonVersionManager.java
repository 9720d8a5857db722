/*
 * Stores and serves the sync versions for extensions, groups, organizations, pb data and
 * permissions, all held in the one model that the version DAO returns. No getter or saver keeps a
 * copy of that model. Each reads it from the database again, so every call sees the latest stored
 * values. Getters fall back to defaults when the model or a version is missing, and the group and
 * organization getters also empty their related tables in that case. Savers insert a new model
 * when none is stored and otherwise update the one they just read.
 */
package app.login;

import android.text.TextUtils;

import com.jaltalin.linkus.model.CommonVersionModel;

import log.Logger;

import app.db.AppDatabase;

public class CommonVersionManager {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile CommonVersionManager instance;

    /**
     * Creates the instance lazily with double-checked locking. The second null check inside the
     * lock keeps two threads that both saw null from each building an instance.
     */
    public static CommonVersionManager getInstance() {
        if (instance == null) {
            synchronized (CommonVersionManager.class) {
                if (instance == null) {
                    instance = new CommonVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs a DAO query on every call and caches nothing. The result is null when nothing has been
     * stored yet, and every caller handles that case.
     */
    private CommonVersionModel getVersionModel(){
        CommonVersionModel versionModel = AppDatabase.getInstance().getDatabase().versionDao().getVersionModel();
        Logger.debug("CommonVersionManager getVersionModel:" + versionModel );
        return versionModel;
    }

    public int getOrgRootId(){
        CommonVersionModel versionModel = getVersionModel();
        // The root id only counts alongside an organization version. If the model is missing or
        // its organization version is empty, this returns -1 even when a root id was stored.
        if(versionModel == null || TextUtils.isEmpty(versionModel.getOrgVersion())){
            return -1;
        }
        return versionModel.getEnbOrganizationRoot();
    }

    public int getExtVersion(){
        CommonVersionModel versionModel = getVersionModel();
        // With no stored model, the extension version starts at 0.
        if(versionModel != null)
            return versionModel.getExtVersion();
        return 0;
    }

    public String getGroupVersion(){
        CommonVersionModel versionModel = getVersionModel();
        // Reading has a side effect here: a missing or empty group version also clears stored
        // group data.
        if(versionModel != null && !TextUtils.isEmpty(versionModel.getGroupVersion())){
            return versionModel.getGroupVersion();
        }
        else{
            // Group and group member tables are emptied together, so no group rows are left
            // without a version recorded for them.
            AppDatabase.getInstance().getDatabase().groupDao().deleteAll();
            AppDatabase.getInstance().getDatabase().groupMemberDao().deleteAll();
        }
        // Reached both after the clear and, for any other path, never; the same default string
        // covers a null model and an empty version.
        return "0-0-0-0-0";
    }

    public int getExtMaxDelVersion(){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel != null)
            return versionModel.getExtMaxDelVersion();
        return 0;
    }

    public String getOrgVersion(){
        CommonVersionModel versionModel = getVersionModel();
        // Mirrors getGroupVersion: a usable organization version is returned as is, and anything
        // else clears the organization tables before returning the default.
        if(versionModel != null && !TextUtils.isEmpty(versionModel.getOrgVersion())){
            return versionModel.getOrgVersion();
        }
        else{
            AppDatabase.getInstance().getDatabase().orgDao().deleteAll();
            AppDatabase.getInstance().getDatabase().orgMemberDao().deleteAll();
        }
        return "0-0-0-0-0";
    }

    public int getPbReachLimit(){
        CommonVersionModel versionModel = getVersionModel();
        // The reach limit is tied to the pb version. Without a model or with an empty pb version,
        // this returns -1.
        if(versionModel == null || TextUtils.isEmpty(versionModel.getPbVersion())){
            return -1;
        }
        return versionModel.getPbReachLimit();
    }

    public String getPbVersion(){
        CommonVersionModel versionModel = getVersionModel();
        // Unlike the group and organization getters, this one clears no tables when the version is
        // empty. Its default string also has fewer parts.
        if(versionModel != null && !TextUtils.isEmpty(versionModel.getPbVersion())){
            return versionModel.getPbVersion();
        }
        return "0-0-0";
    }

    public int getPermissionVersion(){
        CommonVersionModel versionModel = getVersionModel();
        // The permission version only counts once a group or an organization version exists. For
        // example, with both versions empty and a stored permission version of 5, this still
        // returns 0.
        if(versionModel == null || (TextUtils.isEmpty(versionModel.getGroupVersion()) && TextUtils.isEmpty(versionModel.getOrgVersion()))){
            return 0;
        }
        return versionModel.getPermissionVersion();
    }

    public void resetExtVersion(){
        // Each reset is a single DAO write. The model is not re-read or logged afterwards.
        AppDatabase.getInstance().getDatabase().versionDao().resetExtVersion();
        Logger.debug("CommonVersionManager resetExtVersion");
    }

    public void resetGroupVersion(){
        AppDatabase.getInstance().getDatabase().versionDao().resetGroupVersion();
        Logger.debug("CommonVersionManager resetGroupVersion");
    }

    public void resetOrgVersion(){
        AppDatabase.getInstance().getDatabase().versionDao().resetOrgVersion();
        Logger.debug("CommonVersionManager resetOrgVersion");
    }

    public void resetPbVersion(){
        AppDatabase.getInstance().getDatabase().versionDao().resetPbVersion();
        Logger.debug("CommonVersionManager resetPBVersion");
    }

    public void resetPermissionVersion(){
        AppDatabase.getInstance().getDatabase().versionDao().resetPermissionVersion();
        Logger.debug("CommonVersionManager resetPermissionVersion");
    }

    /**
     * Resets the versions of the directory data a mandatory reload empties: extensions (with the
     * delete version), groups, organizations and the permissions over them.
     */
    public void resetVersions(){
        // Four separate DAO writes, one per version. The pb version is not among them, so pb data
        // keeps its version across this call.
        resetExtVersion();
        resetGroupVersion();
        resetOrgVersion();
        resetPermissionVersion();
    }

    /**
     * Every saver follows the same pattern: read the model, set the changed fields, then insert
     * when none exists or update the fetched one. A newly inserted model has only the fields set
     * here; all others keep the model's own defaults.
     */
    public void saveExtMaxDelVersion(int extMaxDelVersion){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setExtMaxDelVersion(extMaxDelVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setExtMaxDelVersion(extMaxDelVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        // Logs the model as it was written, whether it was inserted or updated.
        Logger.debug("CommonVersionManager saveExtMaxDelVersion:%s", versionModel.toString());
    }

    public void saveExtVersion(int extVersion){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setExtVersion(extVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setExtVersion(extVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        Logger.debug("CommonVersionManager saveExtVersion:%s", versionModel.toString());
    }

    public void saveGroupVersion(String groupVersion){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setGroupVersion(groupVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setGroupVersion(groupVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        Logger.debug("CommonVersionManager saveGroupVersion:%s", versionModel.toString());
    }

    /**
     * The organization version and root id are always written together. getOrgRootId gates on the
     * organization version, so it returns this root once the version is non-empty.
     */
    public void saveOrgVersion(String orgVersion,int enbOrganizationRoot){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setOrgVersion(orgVersion);
            versionModel.setEnbOrganizationRoot(enbOrganizationRoot);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setOrgVersion(orgVersion);
            versionModel.setEnbOrganizationRoot(enbOrganizationRoot);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        Logger.debug("CommonVersionManager saveOrgVersion:%s", versionModel.toString());
    }

    /**
     * The pb version and reach limit are stored together, matching getPbReachLimit, which returns
     * the limit only when the pb version is non-empty.
     */
    public void savePbVersion(String pbVersion,int pbReachLimit){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setPbVersion(pbVersion);
            versionModel.setPbReachLimit(pbReachLimit);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setPbVersion(pbVersion);
            versionModel.setPbReachLimit(pbReachLimit);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        Logger.debug("CommonVersionManager savePBVersion:%s", versionModel.toString());
    }

    public void savePermissionVersion(int permissionVersion){
        CommonVersionModel versionModel = getVersionModel();
        if(versionModel == null){
            versionModel = new CommonVersionModel();
            versionModel.setPermissionVersion(permissionVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(versionModel);
        }
        else{
            versionModel.setPermissionVersion(permissionVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(versionModel);
        }
        Logger.debug("CommonVersionManager savePermissionVersion:%s", versionModel.toString());
    }
}
