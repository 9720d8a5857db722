/*
 * Base for extension directory sources. It declares the abstract sync and section-list operations
 * and holds shared logic for three jobs: reconciling the local extension table with a server
 * status list, applying a single presence broadcast, and applying pushed status changes.
 * syncExtensionStatus either rebuilds the table from the list, when no version or local data
 * exists, or diffs it by extension number into deleted, updated and added sets. updatePresence and
 * updateStatus write changes through ExtensionManager and post change events. Both
 * syncExtensionStatus and updateStatus log the user out when the logged-in extension is found
 * deleted.
 */
package app.directory;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.widget.LimitedQueue;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.LoginResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;
import app.login.LogoutManager;
import app.login.CommonVersionManager;
import app.login.CallLogManager;

import org.greenrobot.eventbus.EventBus;

import app.db.AppDatabase;
import log.Logger;
import app.support.AppEnvironment;
import event.PresenceChangedEvent;

public abstract class ExtensionStatusSyncBase {

    public abstract void syncExtensionStatus();

    /** Only the large-extension sync counts its detail retries. */
    public void resetRetryCount() {
    }

    public abstract void syncExtensionDetail();

    public abstract List<AlphaListItem> getSections();

    /**
     * Returns section items for the directory list; the two flags are passed on to the subclass
     * unchanged.
     */
    public abstract List<AlphaListItem> getFilteredSections(boolean includeExts, boolean sourceFromCache);

    /**
     * Example of the diff path: local {100,101,102} against server {101,102,103} deletes 100,
     * updates 101 and 102, and since 2 remaining is less than 3 it adds 103.
     */
    void syncExtensionStatus(List<ExtensionStatusModel> extensionStatusList, boolean limitDisplayRegex) {
        int total = extensionStatusList.size();
        int localVersion = CommonVersionManager.getInstance().getExtVersion();
        List<ExtensionModel> extensionList = ExtensionManager.getInstance().getAllExtensions(false);
        // A null or empty local list, or version 0, takes the full rebuild path, which also resets
        // both versions.
        if (localVersion == 0 || !CollectionUtils.isNotEmpty(extensionList)) {
            ExtensionManager.getInstance().clearDatabase();
            CommonVersionManager.getInstance().resetExtVersion();
            CommonVersionManager.getInstance().saveExtMaxDelVersion(0);
            ArrayList<ExtensionModel> allExtensions = new ArrayList<>(total);
            for (ExtensionStatusModel status : extensionStatusList) {
                ExtensionModel extension = ExtensionManager.getInstance().createFromStatus(status, limitDisplayRegex);
                allExtensions.add(extension);
            }
            ExtensionManager.getInstance().assignIds(allExtensions);
        } else {
            Logger.info("syncExtensionStatus extensionList size=%d", extensionList.size());
            List<String> extensions = new ArrayList<>(total);
            for (ExtensionStatusModel status : extensionStatusList)
                extensions.add(status.getExtension());

            ArrayList<ExtensionModel> deletedExtensions = new ArrayList<>();
            ArrayList<ExtensionModel> updatedExtensions = new ArrayList<>();

            ArrayList<ExtensionModel> remainList = new ArrayList<>(extensionList);
            int size = remainList.size();
            for (int i = 0; i < size; i++) {
                String extension = remainList.get(i).getExtension();
                // The index into extensions also indexes extensionStatusList, because both lists
                // were filled in the same order.
                int position = extensions.indexOf(extension);
                ExtensionModel localExtension;
                if (position == -1) {
                    //删除在本地列表但不在服务器列表的分机(被删除的分机)
                    Logger.info("syncExtensionStatus  delete old extension:" + remainList.get(i).toString());
                    // If the logged-in extension was removed, its photo is deleted and logout is
                    // requested. The method then returns before any queued deletions or updates
                    // are written.
                    if (Objects.equals(remainList.get(i).getExtension(), ExtensionManager.getInstance().getLoginUserName())) {
                        FileUtils2.deleteFileInDirectory(AppEnvironment.getAppDir() + "/photo", remainList.get(i).getPhotoUri());
                        String tip = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
                        LogoutManager.getInstance().notifyLogout(tip);
                        return;
                    } else {
                        FileUtils2.deleteRecursively(AppEnvironment.getPhotoDir() + remainList.get(i).getPhotoUri());
                        deletedExtensions.add(remainList.get(i));
                    }
                } else {
                    //更新原在本地和在服务器列表的分机状态
                    ExtensionStatusModel newExtensionStatus = extensionStatusList.get(position);
                    localExtension = remainList.get(i);
                    localExtension.setStatus(newExtensionStatus.getStatus());
                    localExtension.setPresenceId(newExtensionStatus.getPresenceId());
                    updatedExtensions.add(localExtension);
                }
            }

            if (deletedExtensions.size() > 0) {
                // Deleted models leave remainList before the add check, so only surviving numbers
                // are compared below.
                remainList.removeAll(deletedExtensions);
                ExtensionManager.getInstance().saveExtensions(deletedExtensions);
                ExtensionDeleteNotifier.getInstance().onExtensionsDeleted(deletedExtensions);
            }
            if (updatedExtensions.size() > 0)
                ExtensionManager.getInstance().updateExtensions(updatedExtensions);

            // A smaller remaining list than the server total means the server has numbers not held
            // locally.
            if (remainList.size() < total) {
                //addedExtensions为原在
                // 服务器列表但不在本地的分机(被增的分机)
                List<ExtensionModel> addedExtensions = new ArrayList<>();

                List<String> values = new ArrayList<>(remainList.size());
                for (ExtensionModel extension : remainList) {
                    values.add(extension.getExtension());
                }

                for (ExtensionStatusModel status : extensionStatusList) {
                    if (!values.contains(status.getExtension())) {
                        ExtensionModel extension = ExtensionManager.getInstance().createFromStatus(status, limitDisplayRegex);
                        Logger.info("syncExtensionStatus  add new extension:" + extension);
                        addedExtensions.add(extension);
                    }
                }
                remainList.addAll(addedExtensions);
                ExtensionManager.getInstance().assignIds(addedExtensions);
            }
        }
    }

    /**
     * 分机状态变化广播
     *
     * @param extension 分机号
     * @param status    状态
     * @param total     状态信息
     */
    public void updatePresence(String extension, String status, String total) {
        // The extension must exist locally, because model is used without a null check.
        ExtensionModel model = AppDatabase.getInstance()
                .getDatabase()
                .extensionDao()
                .findByExtension(extension);
        // Compared before overwriting: an unchanged presence id posts change type 4 below, and a
        // new one posts 1.
        boolean samePresence = Objects.equals(model.getPresenceId(), status);
        model.setPresenceInfo(total);
        model.setPresenceId(status);
        ExtensionManager.getInstance().updateExtension(model);
        // Only the logged-in extension's own presence raises a PresenceChangedEvent.
        if (Objects.equals(extension, ExtensionManager.getInstance().getLoginUserName())) {
            EventBus.getDefault().post(new PresenceChangedEvent());
        }
        LimitedQueue<String> existingCalLogs = CallLogManager.getInstance().getRecentExtensions();
        if (CollectionUtils.isNotEmpty(existingCalLogs) && existingCalLogs.contains(extension))
            CallLogManager.getInstance().clearCallLogs();
        ExtensionManager.getInstance().postExtensionChange(samePresence ? 4 : 1);
    }

    public void updateStatus(List<ExtensionStatusModel> statusList) {
        Logger.info("通知变更分机状态 开始");
        try {
            int localVersion = CommonVersionManager
                    .getInstance()
                    .getExtVersion();
            List<ExtensionModel> extensionList = ExtensionManager.getInstance().getAllExtensions(false);
            // With a saved version but no local extensions while connected, a full sync is run
            // instead of applying the pushed statuses.
            if (localVersion > 0
                    && (!CollectionUtils.isNotEmpty(extensionList))
                    && LoginManager.getInstance().isConnected()) {
                ExtensionManager.getInstance().syncExtension();
            } else {
                if (!CollectionUtils.isNotEmpty(statusList))
                    return;
                LoginResultModel user = LoginManager.getInstance().getLoginResultModel();
                List<String> extNums = new ArrayList<>(extensionList.size());
                for (ExtensionModel extension : extensionList) {
                    extNums.add(extension.getExtension());
                }
                int newStatusCount = 0;
                int newPresenceCount = 0;
                List<ExtensionModel> deletedExtensions = new ArrayList<>();
                for (ExtensionStatusModel statusModel : statusList) {
                    if (statusModel == null) {
                        continue;
                    }
                    String extNum = statusModel.getExtension();
                    if (TextUtils.isEmpty(extNum))
                        continue;
                    int position = extNums.indexOf(extNum);
                    if (position > -1) {
                        // Status 100 is handled as a deletion; for the logged-in user it logs out
                        // and stops processing the rest of the list.
                        if (statusModel.getStatus() == 100) {
                            Logger.info("del username:" + statusModel);
                            // A null login result makes the deleted extension be handled like any
                            // other extension.
                            if (user != null && user.getUserName().equals(extNum)) {
                                FileUtils2.deleteFileInDirectory(AppEnvironment.getAppDir() + "/photo", extensionList.get(position).getPhotoUri());
                                String tip = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
                                LogoutManager.getInstance().notifyLogout(tip);
                                // self account logout now
                                return;
                            } else {
                                deletedExtensions.add(extensionList.get(position));
                                FileUtils2.deleteFileInDirectory(AppEnvironment.getAppDir() + "/photo", extensionList.get(position).getPhotoUri());
                            }
                        } else {
                            // Only the status is copied here; presence is left unchanged.
                            extensionList.get(position).setStatus(statusModel.getStatus());
                        }
                        // Counts every locally known item, whether deleted or updated.
                        newStatusCount += 1;
                    }
                    LimitedQueue<String> existingCalLogs = CallLogManager.getInstance().getRecentExtensions();
                    // Counted even for numbers not held locally, but it clears call logs only if
                    // some item also matched.
                    if (CollectionUtils.isNotEmpty(existingCalLogs) && existingCalLogs.contains(extNum)) {
                        newPresenceCount += 1;
                    }
                }
                if (CollectionUtils.isNotEmpty(deletedExtensions)) {
                    ExtensionManager.getInstance().saveExtensions(deletedExtensions);
                    extensionList.removeAll(deletedExtensions);
                }
                if (newStatusCount > 0) {
                    // The whole local list is rewritten, not just the changed entries.
                    ExtensionManager.getInstance().updateExtensions(extensionList);
                    if (newPresenceCount > 0)
                        CallLogManager.getInstance().clearCallLogs();
                    ExtensionManager.getInstance().postExtensionChange(1);
                }
            }
        } catch (Exception e) {
            // Any failure is reported and the end log line still runs.
            AppEnvironment.handleCrash(e, "updateStatus");
        }
        Logger.info("通知变更分机状态 结束");
    }
}
