/*
 * Pulls extension directory details from the SDK by version and applies them to the local
 * database. syncExtensionDetail sends the stored sync and delete versions through a blocking SDK
 * call (operation 15) and turns the returned contact list into ExtensionModel objects via
 * parseExtensions. It then deletes the listed ext ids in batches, saves the new versions and
 * notifies listeners. The retryCount field persists across calls and limits how often the method
 * enters its request path until resetRetryCount sets it back to zero. Failed calls, mandatory
 * reloads and first-time (version 0) syncs all re-enter the method recursively.
 */
package app.directory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;
import app.login.CommonVersionManager;
import app.login.SdkApiHolder;
import app.login.CallLogManager;

import app.db.AppDatabase;
import log.Logger;

/**
 * Subclass of ExtensionSource that overrides syncExtensionDetail and resetRetryCount; its only
 * per-instance state is retryCount.
 */
public class ExtensionDetailSync extends ExtensionSource {

    /**
     * Volatile so the double-checked locking in getInstance2 publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ExtensionDetailSync instance;

    /**
     * Counts entries into the request path since the last reset; syncExtensionDetail returns at
     * once when it is already 2.
     */
    private int retryCount = 0;

    /**
     * Each element must be a JSON object because of the raw Iterable cast. fastjson getIntValue
     * yields 0 for a missing ext_id or photo_sync_version.
     */
    private List<ExtensionModel> parseExtensions(JSONArray extensions) {
        List<ExtensionModel> extensionsToSync = new ArrayList<>(extensions.size());
        // The display format is read once and shared by every name built in this batch.
        String domainName = LoginManager.getInstance().getNameDisplayFormat();
        for (JSONObject extensionObj : (Iterable<JSONObject>) (Iterable) extensions) {
            ExtensionModel model = new ExtensionModel();
            String firstName = extensionObj.getString("first_name");
            String lastName = extensionObj.getString("last_name");
            String name = ExtensionManager.getInstance().buildDisplayName(domainName, firstName, lastName);
            model.setFirstName(firstName);
            model.setLastName(lastName);
            model.setName(name);
            model.setExtension(extensionObj.getString("ext_num"));
            model.setExtId(extensionObj.getIntValue("ext_id"));
            model.setCallerid(extensionObj.getString("caller_id"));
            model.setPhotoUri(extensionObj.getString("photo"));
            model.setOssphotoaddr(extensionObj.getString("oss_photo"));
            model.setPresenceInfo(extensionObj.getString("presence_information"));
            model.setPhotoVersion(extensionObj.getIntValue("photo_sync_version"));
            model.setEmail(extensionObj.getString("email_addr"));
            model.setMobile(extensionObj.getString("mobile_number"));
            model.setImId(extensionObj.getString("im_id"));
            model.setTitle(extensionObj.getString("title"));
            extensionsToSync.add(model);
        }
        return extensionsToSync;
    }

    /**
     * Double-checked locking: only the first caller that finds instance null inside the lock
     * creates it.
     */
    public static ExtensionDetailSync getInstance2() {
        if (instance == null) {
            synchronized (ExtensionDetailSync.class) {
                if (instance == null) {
                    instance = new ExtensionDetailSync();
                }
            }
        }
        return instance;
    }

    @Override
    public void syncExtensionDetail() {
        if (LoginStateManager.isLoggedIn()) {
            // Entry gate, for example: the first call moves 0→1, a retry moves 1→2, and a third
            // entry returns without a request until resetRetryCount runs.
            if (retryCount < 2)
                retryCount++;
            else
                return;
            int localVersion = CommonVersionManager.getInstance().getExtVersion();
            JSONObject requestObj = new JSONObject();
            // Version 0 means nothing was synced yet, so the table is cleared before the full
            // download arrives.
            if (localVersion == 0)
                ExtensionManager.getInstance().clearDatabase();
            // Both versions go to the server so it can answer with only the additions and
            // deletions made after them.
            requestObj.put("max_linkus_sync_version", localVersion);
            requestObj.put("max_del_ext_version", CommonVersionManager.getInstance().getExtMaxDelVersion());
            long time = System.currentTimeMillis();
            ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi()
                    .commonJniOperateBlock(15, requestObj.toJSONString());

            Logger.debug("syncExtensionDetail large costTime:%d", (System.currentTimeMillis() - time));
            // A null result, a nonzero code or a null payload all re-enter the method; the
            // retryCount gate ends the recursion.
            if (resultModel == null || resultModel.getCode() != 0 || resultModel.getObject() == null) {
                Logger.info("retry syncExtensionDetail tryCount:%d", retryCount);
                syncExtensionDetail();
            } else {
                String response = resultModel.getObject().toString();
                if (!TextUtils.isEmpty(response)) {
                    JSONObject result = JSON.parseObject(response);
                    Integer errcode = result.getInteger("errcode");
                    // An empty response, or an errcode that is missing or nonzero, leaves the
                    // database untouched and does not retry.
                    if (errcode != null && errcode == 0) {
                        // On a mandatory reload, the extension, group, group-member and department
                        // tables are wiped and the versions reset. The method then recurses, and
                        // that call still counts against retryCount.
                        if (Objects.equals(result.getString("mandatory_reload"), "yes")) {
                            AppDatabase.getInstance()
                                    .getDatabase()
                                    .extensionDao()
                                    .deleteAll();
                            AppDatabase.getInstance()
                                    .getDatabase()
                                    .groupDao()
                                    .deleteAll();
                            AppDatabase.getInstance()
                                    .getDatabase()
                                    .groupMemberDao()
                                    .deleteAll();
                            AppDatabase.getInstance()
                                    .getDatabase()
                                    .departmentDao()
                                    .deleteAll();
                            CommonVersionManager.getInstance().resetVersions();
                            CommonVersionManager.getInstance().saveExtMaxDelVersion(0);
                            syncExtensionDetail();
                            return;
                        }
                        // Missing keys read as 0 here, and the checks below save only positive
                        // versions.
                        int total = result.getIntValue("total_number");
                        int maxSyncVersion = result.getIntValue("max_linkus_sync_version");
                        int maxDeleteVersion = result.getIntValue("max_del_ext_version");
                        boolean extensionChanged = false;
                        JSONArray detailExtensions = null;
                        // The list is read only when total_number is positive. extensionChanged is
                        // set even if the array then turns out empty.
                        if (result.containsKey("ext_contact_list")
                                && total > 0) {
                            extensionChanged = true;
                            detailExtensions = result.getJSONArray("ext_contact_list");
                            if (CollectionUtils.isNotEmpty(detailExtensions)) {
                                List<ExtensionModel> extensionsToSync = parseExtensions(detailExtensions);
                                ExtensionManager.getInstance().handleExtensionDetails(extensionsToSync, 0, true);
                            }
                        }

                        if (result.containsKey("del_ext_ids")) {
                            JSONArray delExtensions = result.getJSONArray("del_ext_ids");
                            // 分批删除，每批最多999个
                            List<List<Integer>> subDelExtIds = CollectionUtils.split(delExtensions.toJavaList(Integer.class), 999);
                            for (List<Integer> subDelExtId : subDelExtIds)
                                AppDatabase.getInstance().getDatabase().extensionDao()
                                        .deleteByExtIds(subDelExtId);
                            // Only a non-empty deletion list counts as a change.
                            if (CollectionUtils.isNotEmpty(delExtensions))
                                extensionChanged = true;
                        }

                        // Versions are saved only after the data above is applied, so the next
                        // request starts after what is stored locally.
                        if (maxSyncVersion > 0)
                            CommonVersionManager
                                    .getInstance()
                                    .saveExtVersion(maxSyncVersion);

                        if (maxDeleteVersion > 0)
                            CommonVersionManager
                                    .getInstance()
                                    .saveExtMaxDelVersion(maxDeleteVersion);

                        // After a first (version 0) sync, the method recurses with the freshly
                        // saved versions instead of notifying. Notification happens only on a
                        // later pass with a nonzero local version.
                        if (localVersion == 0)
                            syncExtensionDetail();
                        else {
                            if (extensionChanged) {
                                // Posts change type 1 and starts a CDR sync so call records
                                // reflect the changed directory.
                                ExtensionManager.getInstance().postExtensionChange(1);
                                CallLogManager.getInstance().syncCdr();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers must invoke this before a new sync round; otherwise, after two entries,
     * syncExtensionDetail returns immediately.
     */
    @Override
    public void resetRetryCount() {
        retryCount = 0;
    }
}
