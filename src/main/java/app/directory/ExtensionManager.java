/*
 * Keeps the local extension (contact) table in step with the server and serves it to the UI.
 * Status and detail sync are delegated to a strategy object chosen from the login server's
 * capabilities. Server detail lists are merged into the stored rows by extension number: matching
 * rows are updated in place and unmatched ones are inserted, with large lists merged on a
 * short-lived thread pool. Each path that changes rows posts an ExtensionChangeEvent on the
 * default EventBus. Search and list methods rebuild pinyin sort data from stored columns before
 * building alpha-list items, and a process-wide flag records whether a full sync has completed.
 */
package app.directory;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import filedownload.FileDownloader;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.HashUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.ExtensionModelComparator;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.LoginResultModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.login.AccountManager;
import app.login.CallLogManager;
import app.login.CommonVersionManager;
import app.login.FavoriteManager;
import app.login.LoginManager;
import app.login.LogoutManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import photo.PhotoDataFetcher;

import org.greenrobot.eventbus.EventBus;

import app.db.AppDatabase;

import event.ExtensionChangeEvent;

/**
 * Has no instance fields, so the singleton is a stateless entry point: every read and write goes
 * through the extension DAO or another manager.
 */
public class ExtensionManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built object.
     */
    private static volatile ExtensionManager instance;
    /**
     * Static and atomic because it is written by the syncing thread and read from others;
     * syncExtension sets it to true as its last step, and setSyncFinished can reset it.
     */
    private static final AtomicBoolean syncFinished = new AtomicBoolean(false);

    /**
     * Exact string match, so null or any other format gives false and buildDisplayName falls
     * through to its last branch.
     */
    private boolean isLastFirst(String nameDisplayFormat) {
        return Objects.equals(nameDisplayFormat, "last_first");
    }

    /**
     * Reads the raw rows (no pinyin rebuild, no sort) and indexes them by extension number. Each
     * incoming model then either updates its matching local row in place or is collected as new.
     * Afterwards every local row is written back, whether or not it matched, and the new rows are
     * inserted. An incoming extension number that appears twice but has no local row is collected
     * twice.
     */
    private void mergeExtensions(List<ExtensionModel> listExt, boolean isHidden) {
        List<ExtensionModel> localExtList = getAllExtensions(false);
        // filled from worker threads when the list is large
        List<ExtensionModel> listExtNew = Collections.synchronizedList(new ArrayList<>());
        // Maps extension number to position in localExtList; when local rows share a number, the
        // later position wins. The map is only read after this loop, which lets the worker threads
        // share a plain HashMap.
        Map<String, Integer> map = new HashMap<>(localExtList.size());
        for (int i = 0; i < localExtList.size(); i++) {
            ExtensionModel model = localExtList.get(i);
            map.put(model.getExtension(), i);
        }
        int len = listExt.size();
        final int corePoolSize = ThreadPoolManager.getCorePoolSize();
        final int maxPoolSize = ThreadPoolManager.getMaxPoolSize();
        // Below 400 incoming rows the merge runs on the calling thread; from 400 up it is spread
        // over a pool.
        if (len < 400) {
            for (ExtensionModel model : listExt) {
                mergeExtension(localExtList, listExtNew, map, model, isHidden);
            }
        } else {
            // The pool is built for this call only. With an unbounded LinkedBlockingQueue a
            // ThreadPoolExecutor never grows past corePoolSize: surplus tasks wait in the queue,
            // so maxPoolSize has no effect. The keep-alive is 60 ms.
            ExecutorService pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                    60L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    new CollectionUtils.NamedThreadFactory("ExtensionTask"));
            // The completion service is used only to count finished tasks, so the write-back below
            // starts after every merge is done.
            ExecutorCompletionService<Void> service = new ExecutorCompletionService<>(pool);
            for (ExtensionModel model : listExt) {
                service.submit(() -> mergeExtensionTask(localExtList, listExtNew, map, model, isHidden));
            }
            int i = 0;
            // Waits for exactly len completions. An interrupted take is logged and retried without
            // counting, so the loop exits only after all tasks have completed.
            while (i < len) {
                try {
                    service.take();
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("" + i + " task done !");
            // Called after every task has completed, so it only lets the idle threads exit.
            pool.shutdown();
        }
        // Writes back the whole local list, including rows with no incoming match, which stay
        // unchanged.
        updateExtensions(localExtList);
        if (CollectionUtils.isNotEmpty(listExtNew)) {
            // 批量添加获取所有分机后更新数据库保持id一致
            assignIds(listExtNew);
        }
    }

    /**
     * Acts only when the row belongs to the logged-in user. It downloads the photo into the photo
     * directory under the row's photo URI. When the reported content type starts with "image" the
     * file is moved into place; otherwise it is deleted.
     */
    private void updateMyPhoto(ExtensionModel model) {
        if (Objects.equals(model.getExtension(), getLoginUserName())) {
            String photoUri = model.getPhotoUri();
            String photoUrl = PhotoDataFetcher.getInstance().getPhotoUrl(photoUri, model.getOssphotoaddr());
            if (!TextUtils.isEmpty(photoUrl)) {
                FileDownloader.getInstance().downloadFile(photoUrl, AppEnvironment.getPhotoDir(), model.getPhotoUri(), new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String type) {
                        boolean isImage = false;
                        // A null or empty content type counts as not an image, so the downloaded
                        // file is deleted.
                        if (!TextUtils.isEmpty(type) && type.startsWith("image")) {
                            isImage = true;
                            moveMyPhoto(model.getPhotoUri());
                        }
                        if (!isImage) {
                            FileUtils2.deleteRecursively(AppEnvironment.getPhotoDir() + model.getPhotoUri());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.error("updateMyPhoto onDownloadError", e);
                    }
                });
            }
        }
    }

    /**
     * Reads the login extension from the database again; when there is none, nothing happens. It
     * compares the MD5 of that row's current photo path with the target path built from photoUri.
     * On a match the file is renamed to the target; otherwise the file at the photo path is
     * deleted.
     */
    private void moveMyPhoto(String photoUri) {
        ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
        if (extension != null) {
            File downloadFile = new File(extension.getPhotoPath());
            File destFile = new File(AppEnvironment.getPhotoFilePath(photoUri));
            boolean sameFile = HashUtils.compare(HashUtils.Algorithm.MD5, downloadFile, destFile);
            if (sameFile) {
                downloadFile.renameTo(destFile);
            } else {
                FileUtils2.deleteRecursively(extension.getPhotoPath());
            }
        }
    }

    /**
     * Matches by extension number. For an existing row, contact fields are copied over and the
     * sort keys are rebuilt from the new name. Visibility is left unchanged, because only new rows
     * get it. The method may run on several threads at once. Each call writes only its own matched
     * row, and listExtNew is a synchronized list.
     */
    private void mergeExtension(final List<ExtensionModel> localExtList, List<ExtensionModel> listExtNew,
                                final Map<String, Integer> map,
                                final ExtensionModel model, boolean isHidden) {
        if (map.containsKey(model.getExtension())) {
            int originIndex = map.get(model.getExtension());
            ExtensionModel originModel = localExtList.get(originIndex);
            originModel.setCallerid(model.getCallerid());
            originModel.setName(model.getName());
            originModel.setFirstName(model.getFirstName());
            originModel.setLastName(model.getLastName());
            originModel.setExtId(model.getExtId());
            fillSortKeys(originModel);
            originModel.setEmail(model.getEmail());
            originModel.setMobile(model.getMobile());
            originModel.setClientVersion(model.getClientVersion());
            originModel.setOssphotoaddr(model.getOssphotoaddr());
            originModel.setTitle(model.getTitle());
            // The photo is replaced only when the incoming version is positive and differs.
            // Example: local 3, incoming 0 leaves it alone; incoming 4 deletes the old file,
            // stores version 4 and the new URI, then refreshes the user's own photo.
            if (model.getPhotoVersion() > 0 && originModel.getPhotoVersion() != model.getPhotoVersion()) {
                FileUtils2.deleteRecursively(originModel.getPhotoPath());
                originModel.setPhotoVersion(model.getPhotoVersion());
                originModel.setPhotoUri(model.getPhotoUri());
                updateMyPhoto(originModel);
            }
            // An empty incoming IM id keeps the stored one. A change to the logged-in user's own
            // IM id triggers an IM re-login.
            if (!TextUtils.isEmpty(model.getImId())) {
                if (Objects.equals(originModel.getExtension(), getLoginExtension().getExtension())
                        && !Objects.equals(originModel.getImId(), model.getImId())) {
                    ImCache.updateLoginInfoReLogin(0);
                }
                originModel.setImId(model.getImId());
            }
            // Copied unconditionally, so an incoming null clears the stored presence info.
            originModel.setPresenceInfo(model.getPresenceInfo());
        } else {
            // New rows get sort keys and, when the server reports photo version 0, the default
            // photo name. isHidden true stores visibility 0, otherwise 1.
            fillSortKeys(model);
            if (model.getPhotoVersion() == 0) {
                model.setPhotoUri("uploadphoto2.jpg");
            }
            model.setVisibility(isHidden ? 0 : 1);
            Logger.info("updateExtensionDetail add new extension:%s", model.toString());
            listExtNew.add(model);
        }
    }

    /**
     * Returns an empty list when nobody is logged in. With isConvert it uses the display query,
     * rebuilds each row's PinyinModel from its stored columns, and sorts. Without it, rows come
     * back unsorted and without PinyinModel.
     */
    private List<ExtensionModel> loadExtensions(boolean isConvert) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return new ArrayList<>();
        }
        List<ExtensionModel> list;
        if (isConvert) {
            list = AppDatabase.getInstance().getDatabase().extensionDao().queryAllForDisplay();
        } else {
            list = AppDatabase.getInstance().getDatabase().extensionDao().queryAll();
        }
        if (isConvert) {
            if (CollectionUtils.isNotEmpty(list)) {
                for (ExtensionModel model : list) {
                    initPinyinModel(model);
                }
            }
            sortExtensions(list);
        }
        return list;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ExtensionManager getInstance() {
        if (instance == null) {
            synchronized (ExtensionManager.class) {
                if (instance == null) {
                    instance = new ExtensionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adapts mergeExtension to a Callable so the completion service can run it; the raw parameter
     * types are passed straight through.
     */
    private Void mergeExtensionTask(List localExtList, List listExtNew, Map map, ExtensionModel model, boolean isHidden) throws Exception {
        mergeExtension(localExtList, listExtNew, map, model, isHidden);
        return null;
    }

    /**
     * Body of the task queued by fetchExtensionDetailsAsync. Exceptions go to handleCrash instead
     * of escaping, and the finally block removes the first-connect task whatever the outcome.
     * isSupportedServer is passed as the hidden flag, so new rows get visibility 0 on supported
     * servers.
     */
    private Void fetchExtensionDetails(List listExt, int clientVersion) throws Exception {
        Logger.info("通知形式获取联系人详细信息 开始执行");
        try {
            if (listExt.size() != 0) {
                ExtensionManager.getInstance().handleExtensionDetails(listExt, clientVersion, LoginManager.getInstance().isSupportedServer());
                Logger.info("通知形式获取联系人详细信息  结束获取分机详细信息 总分机数==%d, 分机版本号==%d", listExt.size(), clientVersion);
            } else {
                Logger.info("getExtensionDetailByNotification 通知分机详情为空");
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "getExtensionDetailByNotification");
        } finally {
            ThreadPoolManager.getInstance().removeFirstConnectTask();
        }
        return null;
    }

    /**
     * Derives every sort and search column from the display name. The pinyin positions are stored
     * as the list's toString form, such as [0, 3], which initPinyinModel reads back with
     * JSON.parseArray.
     */
    public void fillSortKeys(ExtensionModel model) {
        PinyinModel pinyinModel = PinyinHelper.getInstance().parse(model.getName());
        model.setSortLetters(pinyinModel.getSortLetter());
        model.setDisplayNamePinyin(pinyinModel.getPinyin());
        model.setDisplayNamePinyinNum(pinyinModel.getPinyinNum());
        model.setDisplayNameAcronym(pinyinModel.getAcronym());
        model.setDisplayNameAcronymNum(pinyinModel.getAcronymNum());
        model.setDisplayNamePinyinPosition(pinyinModel.getPinyinPosition().toString());
        model.setPinyinModel(pinyinModel);
    }

    /**
     * Builds a placeholder row from a status record. The name is the extension number, so the row
     * sorts and searches before details arrive. Email and mobile are empty, the client version is
     * 0, the photo version is 1 and the default photo name is used.
     */
    @NonNull
    public ExtensionModel createFromStatus(ExtensionStatusModel model, boolean isHidden) {
        ExtensionModel extensionModel = new ExtensionModel();
        extensionModel.setExtId(model.getExtId());
        extensionModel.setExtension(model.getExtension());
        extensionModel.setName(model.getExtension());
        fillSortKeys(extensionModel);
        extensionModel.setEmail("");
        extensionModel.setPhotoUri("uploadphoto2.jpg");
        extensionModel.setMobile("");
        extensionModel.setClientVersion(0);
        extensionModel.setPhotoVersion(1);
        extensionModel.setVisibility(isHidden ? 0 : 1);
        extensionModel.setStatus(model.getStatus());
        extensionModel.setPresenceId(model.getPresenceId());
        return extensionModel;
    }


    /**
     * The key is wrapped as %key% for the DAO search. Results are sorted before items are built,
     * so item order follows ExtensionModelComparator. Each row yields an item tagged 1000 for its
     * extension number and one tagged 1001 for its mobile when that is non-empty. A row with
     * neither yields nothing.
     */
    public List<AlphaListItem> searchContacts(String key) {
        List<ExtensionModel> list = AppDatabase.getInstance().getDatabase().extensionDao().searchByKeyword("%" + key + "%");
        List<AlphaListItem> contactList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            sortExtensions(list);
            for (ExtensionModel ext : list) {
                // Must run before the item copies the PinyinModel; it needs a non-empty
                // sort-letter column.
                initPinyinModel(ext);
                if (!TextUtils.isEmpty(ext.getExtension())) {
                    AlphaListItem contact = new AlphaListItem();
                    contact.setName(ext.getName());
                    contact.setPinyinModel(ext.getPinyinModel());
                    contact.setSortLetters(ext.getSortLetters());
                    contact.setNumber(ext.getExtension());
                    contact.setType(1000);
                    contact.setState(0);
                    contact.setData(ext);
                    contactList.add(contact);
                }
                if (!TextUtils.isEmpty(ext.getMobile())) {
                    AlphaListItem contact = new AlphaListItem();
                    contact.setName(ext.getName());
                    contact.setPinyinModel(ext.getPinyinModel());
                    contact.setSortLetters(ext.getSortLetters());
                    contact.setNumber(ext.getMobile());
                    contact.setType(1001);
                    contact.setState(0);
                    contact.setData(ext);
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }

    /**
     * Same as searchContacts, except isShowEmail switches to the DAO query that also matches email
     * and adds a third item tagged 1002 carrying the email address. Example: a row with extension,
     * mobile and email under isShowEmail gives three items sharing one ExtensionModel.
     */
    public List<AlphaListItem> searchContactsWithEmail(String key, boolean isShowEmail, boolean isLicense) {
        List<ExtensionModel> list;
        if (isShowEmail) {
            list = AppDatabase.getInstance().getDatabase().extensionDao().searchContactsByKeywordWithEmail("%" + key + "%");
        } else {
            list = AppDatabase.getInstance().getDatabase().extensionDao().searchContactsByKeyword("%" + key + "%");
        }
        List<AlphaListItem> contactList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            sortExtensions(list);
            for (ExtensionModel ext : list) {
                initPinyinModel(ext);
                if (!TextUtils.isEmpty(ext.getExtension())) {
                    AlphaListItem contact = new AlphaListItem();
                    contact.setName(ext.getName());
                    contact.setPinyinModel(ext.getPinyinModel());
                    contact.setSortLetters(ext.getSortLetters());
                    contact.setNumber(ext.getExtension());
                    contact.setType(1000);
                    contact.setState(0);
                    contact.setData(ext);
                    contactList.add(contact);
                }
                if (!TextUtils.isEmpty(ext.getMobile())) {
                    AlphaListItem contact = new AlphaListItem();
                    contact.setName(ext.getName());
                    contact.setPinyinModel(ext.getPinyinModel());
                    contact.setSortLetters(ext.getSortLetters());
                    contact.setNumber(ext.getMobile());
                    contact.setType(1001);
                    contact.setState(0);
                    contact.setData(ext);
                    contactList.add(contact);
                }
                if (isShowEmail && !TextUtils.isEmpty(ext.getEmail())) {
                    AlphaListItem contact = new AlphaListItem();
                    contact.setName(ext.getName());
                    contact.setPinyinModel(ext.getPinyinModel());
                    contact.setSortLetters(ext.getSortLetters());
                    contact.setNumber(ext.getEmail());
                    contact.setType(1002);
                    contact.setState(0);
                    contact.setData(ext);
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }


    /**
     * Every change path here passes flag 1.
     */
    public void postExtensionChange(int flag) {
        EventBus.getDefault().post(new ExtensionChangeEvent(flag));
    }

    public void setSyncFinished(boolean flag) {
        syncFinished.set(flag);
    }

    /**
     * Sorts in place; null or empty lists are left alone.
     */
    public void sortExtensions(List<ExtensionModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            Collections.sort(list, new ExtensionModelComparator());
        }
    }

    /**
     * Runs the whole sync on the calling thread in a fixed order: status, then details, then
     * organization or extension groups. That third step runs only on a supported server that
     * already has at least one extension row, and the organization setting picks between the two.
     * Account details and, with PApi5, favorites follow. The finished flag is set last.
     */
    public void syncExtension() {
        Logger.info("ExtensionManager syncExtension start");
        long start = System.currentTimeMillis();
        ExtensionStatusSyncBase strategy = getExtensionStrategy();
        strategy.syncExtensionStatus();
        Logger.info("ExtensionManager syncExtensionStatus end");

        strategy.syncExtensionDetail();
        if (LoginManager.getInstance().isSupportedServer() && getExtensionCount() > 0) {
            if (LoginManager.getInstance().isOrganizationEnabled()) {
                OrganizationManager.getInstance().syncOrganization();
                Logger.info("ExtensionManager syncOrganization end");
            } else {
                ExtGroupManager.getInstance().sync();
                Logger.info("ExtensionManager syncExtensionGroup end");
            }
        }
        AccountManager.getInstance().updateAccountDetail();
        if (LoginManager.getInstance().supportsPApi5()) {
            FavoriteManager.getInstance().syncFavorites();
        }
        Logger.info("ExtensionManager syncExtension end costTime:%d", System.currentTimeMillis() - start);
        setSyncFinished(true);
    }

    public void updateExtension(ExtensionModel model) {
        AppDatabase.getInstance().getDatabase().extensionDao().update(model);
    }

    /**
     * Merges first, then handles the version. A positive clientVersion is saved and triggers a CDR
     * sync; the stored version only chooses between the two log lines. Example: clientVersion 0
     * means merge and event only, with no version save.
     */
    public void handleExtensionDetails(List<ExtensionModel> result, int clientVersion, boolean isHiddenExt) {
        mergeExtensions(result, isHiddenExt);
        if (clientVersion > 0) {
            if (CommonVersionManager.getInstance().getExtVersion() == 0) {
                Logger.info("获取联系人详细信息  新增分机版本号==%d", clientVersion);
            } else {
                Logger.info("获取联系人详细信息  更新分机版本号==%d", clientVersion);
            }
            CommonVersionManager.getInstance().saveExtVersion(clientVersion);

            postExtensionChange(1);
            CallLogManager.getInstance().syncCdr();
        } else {
            postExtensionChange(1);
        }
    }

    /**
     * Upserts one extension keyed by ext_id; fastjson's getIntValue yields 0 when the key is
     * absent. For an existing row, fields missing from the JSON are overwritten with null.
     */
    public void saveExtensionFromJson(String jsonString) {
        JSONObject json = JSON.parseObject(jsonString);
        int extId = json.getIntValue("ext_id");
        String extension = json.getString("ext_num");
        String firstName = json.getString("first_name");
        String lastName = json.getString("last_name");
        String emailAddr = json.getString("email_addr");
        String mobileNumber = json.getString("mobile_number");
        String callerId = json.getString("caller_id");
        String imId = json.getString("im_id");
        String title = json.getString("title");
        ExtensionModel extensionModel = AppDatabase.getInstance().getDatabase().extensionDao().findByExtId(extId);
        boolean isAdd = false;
        if (extensionModel == null) {
            extensionModel = new ExtensionModel();
            extensionModel.setExtId(extId);
            isAdd = true;
        }
        extensionModel.setExtension(extension);
        // The display name follows the server's current name format; fillSortKeys must come after
        // setName because it parses the name.
        String displayName = buildDisplayName(LoginManager.getInstance().getNameDisplayFormat(), firstName, lastName);
        extensionModel.setFirstName(firstName);
        extensionModel.setLastName(lastName);
        extensionModel.setName(displayName);
        fillSortKeys(extensionModel);
        extensionModel.setEmail(emailAddr);
        extensionModel.setMobile(mobileNumber);
        extensionModel.setCallerid(callerId);
        // Captured before the overwrite so the login-user check below can tell whether the IM id
        // changed.
        String oldImId = extensionModel.getImId();
        extensionModel.setImId(imId);
        extensionModel.setTitle(title);

        if (isAdd) {
            AppDatabase.getInstance().getDatabase().extensionDao().insert(extensionModel);
        } else {
            updateExtension(extensionModel);
        }
        postExtensionChange(1);
        // For the logged-in user's own row, account details are refreshed, and an IM re-login is
        // triggered if the IM id changed.
        if (extensionModel.getExtId() == getLoginExtension().getExtId()) {
            AccountManager.getInstance().updateAccountDetail();
            if (!Objects.equals(oldImId, imId)) {
                ImCache.updateLoginInfoReLogin(0);
            }
        }
    }

    /**
     * Returns at once. The work runs on the data-sync pool, and fetchExtensionDetails handles its
     * own errors, so the future carries no exception.
     */
    public void fetchExtensionDetailsAsync(List<ExtensionModel> list, int clientVersion) {
        Logger.info("通知形式获取联系人详细信息  clientVersion==" + clientVersion + "  分机数量==" + list.size());
        FutureTask<Void> futureTask = new FutureTask<>(() -> fetchExtensionDetails(list, clientVersion));
        ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
    }

    public void updateExtensions(List<ExtensionModel> listExt) {
        AppDatabase.getInstance().getDatabase().extensionDao().updateAll(listExt);
    }

    /**
     * Presence, status and section queries all go to the strategy picked by getExtensionStrategy
     * at call time.
     */
    public void updatePresence(String presenceId, String presenceInfo, String status) {
        ExtensionStatusSyncBase strategy = getExtensionStrategy();
        strategy.updatePresence(presenceId, presenceInfo, status);
    }

    public void updateExtensionStatuses(List<ExtensionStatusModel> list) {
        getExtensionStrategy().updateStatus(list);
    }

    /**
     * Touches no rows; it only notifies listeners and logs. clearDatabase is the method that
     * deletes.
     */
    public synchronized void clearExtensions() {
        postExtensionChange(1);
        Logger.info("清除分机联系人数据");
    }

    /**
     * If the logged-in user's number is in listNum, the user is logged out with the
     * account-deleted message and nothing is deleted. Otherwise rows are deleted by ext id in
     * batches of 999. Example: 2500 ids give batches of 999, 999 and 502. An event is posted only
     * when there were ids.
     */
    public void deleteExtensions(List<String> listNum, List<Integer> listExtId) {
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginExtension != null && listNum.indexOf(loginExtension.getExtension()) > -1) {
            String reason = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
            LogoutManager.getInstance().notifyLogout(reason);
        } else {
            if (CollectionUtils.isNotEmpty(listExtId)) {
                int batchSize = 999;
                List<List<Integer>> partitionList = CollectionUtils.partition(listExtId, batchSize);
                for (List<Integer> list : partitionList) {
                    AppDatabase.getInstance().getDatabase().extensionDao().deleteByExtIds(list);
                }
                postExtensionChange(1);
            }
        }
    }

    public void saveExtensions(List<ExtensionModel> list) {
        AppDatabase.getInstance().getDatabase().extensionDao().insertAll(list);
    }

    public void clearDatabase() {
        AppDatabase.getInstance().getDatabase().extensionDao().deleteAll();
    }

    /**
     * Reverses fillSortKeys from the stored columns without re-parsing the name. It throws on an
     * empty sort-letter column because of charAt(0).
     */
    public void initPinyinModel(ExtensionModel extension) {
        PinyinModel pinyinModel = new PinyinModel();
        pinyinModel.setSortLetter(extension.getSortLetters().charAt(0));
        pinyinModel.setPinyin(extension.getDisplayNamePinyin());
        pinyinModel.setAcronym(extension.getDisplayNameAcronym());
        pinyinModel.setPinyinNum(extension.getDisplayNamePinyinNum());
        pinyinModel.setAcronymNum(extension.getDisplayNameAcronymNum());
        pinyinModel.setPinyinPosition((ArrayList<Integer>) JSON.parseArray(extension.getDisplayNamePinyinPosition(), Integer.class));
        extension.setPinyinModel(pinyinModel);
    }

    public boolean isFirstLast(String nameDisplayFormat) {
        return Objects.equals(nameDisplayFormat, "first_last");
    }

    public int getExtensionCount() {
        return AppDatabase.getInstance().getDatabase().extensionDao().getCount();
    }

    /**
     * needConvertSort chooses between display rows that are sorted and carry a PinyinModel, and
     * raw rows.
     */
    public List<ExtensionModel> getAllExtensions(boolean needConvertSort) {
        long start = System.currentTimeMillis();
        List<ExtensionModel> list = loadExtensions(needConvertSort);
        Logger.debug("从数据库获取所有分机详情耗时：%d,分机总数:%d,是否转化排序:%b", System.currentTimeMillis() - start, list.size(), needConvertSort);
        return list;
    }

    /**
     * When needImFlag is set, each section item is marked default and/or cached using
     * ImGroupManager, and each mark is checked only if that group state exists. Every item's data
     * must be an ExtensionModel, or the cast fails.
     */
    public List<AlphaListItem> getImAnnotatedExtensions(boolean needImFlag) {
        ExtensionStatusSyncBase strategy = getExtensionStrategy();
        List<AlphaListItem> items = strategy.getSections();
        if (CollectionUtils.isNotEmpty(items) && needImFlag) {
            for (AlphaListItem item : items) {
                ExtensionModel model = (ExtensionModel) item.getData();
                if (ImGroupManager.getInstance().isHaveDefault()) {
                    item.setDefault(ImGroupManager.getInstance().isExtDefault(model));
                }
                if (ImGroupManager.getInstance().isHaveCache()) {
                    item.setCached(ImGroupManager.getInstance().isExtCached(model));
                }
            }
        }
        return items;
    }

    /**
     * On a server that is not supported, returns null without querying.
     */
    public ExtensionModel getExtensionByNumber(String extension) {
        if (LoginManager.getInstance().isSupportedServer()) {
            return AppDatabase.getInstance().getDatabase().extensionDao().findByExtension(extension);
        }
        return null;
    }

    public ExtensionModel getExtensionById(int extId) {
        return AppDatabase.getInstance().getDatabase().extensionDao().getByExtId(extId);
    }

    public ExtensionModel getExtensionByKey(String extId) {
        return AppDatabase.getInstance().getDatabase().extensionDao().findByKey(extId);
    }


    /**
     * Picks the strategy on every call, so a change in server capabilities takes effect at once.
     * Supported with large-ext support gives ExtensionDetailSync; supported without it gives
     * ExtensionSource; otherwise SSeriesExtensionSource.
     */
    public ExtensionStatusSyncBase getExtensionStrategy() {
        if (LoginManager.getInstance().isSupportedServer()) {
            if (LoginManager.getInstance().supportsLargeExt()) {
                Logger.info("getExtensionStrategy LargeExt");
                return ExtensionDetailSync.getInstance2();
            } else {
                Logger.info("getExtensionStrategy PSeries");
                return ExtensionSource.getInstance();
            }
        } else {
            Logger.info("getExtensionStrategy SSeries");
            return SSeriesExtensionSource.getInstance();
        }
    }

    /**
     * The user name falls back to the register name when it is empty; returns null when there is
     * no login result.
     */
    public ExtensionModel getLoginExtension() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel != null) {
            String username = TextUtils.isEmpty(loginResultModel.getUserName()) ? loginResultModel.getRegistername() : loginResultModel.getUserName();
            return AppDatabase.getInstance().getDatabase().extensionDao().findByUserName(username);
        }
        return null;
    }

    /**
     * Uses the same user-name fallback as getLoginExtension, without touching the database.
     */
    public String getLoginUserName() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel != null) {
            String username = TextUtils.isEmpty(loginResultModel.getUserName()) ? loginResultModel.getRegistername() : loginResultModel.getUserName();
            return username;
        }
        return null;
    }

    public List<AlphaListItem> getExtensionGroupList(boolean includeStatus, boolean isParticipantGroup) {
        ExtensionStatusSyncBase strategy = ExtensionManager.getInstance().getExtensionStrategy();
        return strategy.getFilteredSections(includeStatus, isParticipantGroup);
    }

    /**
     * Inserts a copy of the list and writes the returned row ids back onto the same model objects,
     * matched by position.
     */
    public void assignIds(List<ExtensionModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            List<ExtensionModel> tempExtensions = new ArrayList<>(list);
            List<Long> ids = AppDatabase.getInstance().getDatabase().extensionDao().insertAllReturningIds(tempExtensions);
            for (int i = 0; i < ids.size(); i++) {
                tempExtensions.get(i).setId(ids.get(i));
            }
        }
    }

    public boolean isSyncFinished() {
        return syncFinished.get();
    }

    /**
     * Empty parts become "" and the result is trimmed. Example with first "Ann" and last "Lee":
     * first_last gives "Ann Lee", last_first gives "Lee Ann", and any other format gives "LeeAnn".
     * With only "Ann", first_last gives "Ann ", trimmed to "Ann".
     */
    public String buildDisplayName(String nameDisplayFormat, String firstName, String lastName) {
        if (TextUtils.isEmpty(firstName)) {
            firstName = "";
        }
        if (TextUtils.isEmpty(lastName)) {
            lastName = "";
        }
        String name;
        if (isFirstLast(nameDisplayFormat)) {
            name = firstName + " " + lastName;
        } else if (isLastFirst(nameDisplayFormat)) {
            name = lastName + " " + firstName;
        } else {
            name = lastName + firstName;
        }
        name = name.trim();
        return name;
    }

}
