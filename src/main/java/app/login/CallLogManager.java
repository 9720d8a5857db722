/*
 * Keeps an in-memory, sorted list of call log entries built from the call records stored by the
 * native SDK, and keeps it in step with server syncs, local inserts, read marks and deletes. Raw
 * records are parsed from the SDK's JSON, dropped if a per-queue hide rule matches, matched to an
 * extension or contact for a display name, and sorted; the result replaces the shared static list.
 * Loads, name lookups and server syncs run as FutureTask jobs on the app's thread pool. Most paths
 * that change the list end by posting a CallLogChangeEvent carrying the sync state: -1 until a
 * load or sync sets 0 for success or 1 for failure.
 */
package app.login;

import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionResponseVo;
import com.jaltalin.linkus.business.calllog.vo.CdrQueuePermissionVo;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.widget.LimitedQueue;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.CallQualityVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import app.blur.BrandConfig;
import app.blur.ContactListHelper;
import app.directory.ExtensionManager;
import app.directory.ExtensionStatusManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import app.db.AppDatabase;
import event.CallLogChangeEvent;
import log.Logger;

/**
 * Call log manager.
 */
public class CallLogManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object
     * to another thread.
     */
    private volatile static CallLogManager instance;
    /**
     * Shared, sorted snapshot of entries; reloads swap in a new list rather than mutating, so a
     * list returned earlier by getCallLogs keeps its old contents, while insertOrReplaceCdr edits
     * the current list in place.
     */
    private static ArrayList<CallLogModel> callLogs = new ArrayList<>();
    /**
     * -1 means not synced or cleared, 0 success, 1 failure; getCallLogs schedules a reload only
     * while this is not 0.
     */
    private static int syncResult = -1;

    /**
     * Extension numbers seen while binding entries to extensions, collected in a LimitedQueue
     * created with 100.
     */
    private static final LimitedQueue<String> recentExtensions = new LimitedQueue<>(100);
    /**
     * Queue name to hide rule, as used in buildCallLogModel: 0 hides every record from that queue,
     * 1 hides answered ones, 2 hides unanswered ones; any other value hides nothing.
     */
    private ArrayMap<String, Integer> queuePermissions = new ArrayMap<>();

    /**
     * Get CallLogManager instance.
     *
     * @return CallLogManager
     */
    public static CallLogManager getInstance() {
        if (instance == null) {
            synchronized (CallLogManager.class) {
                if (instance == null) {
                    instance = new CallLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get the 'syncResult'  result of synchronized cdr.
     *
     * @return the execution result of syncing cdr, 0 is success, 1 is failure.
     */
    public static int getSyncResult() {
        return syncResult;
    }

    /**
     * Reload call logs from local DB.
     *
     * @return True, if call logs were loaded or a non-empty list was cleared. False otherwise.
     */
    private boolean reloadCallLogs() {
        // The JSON reply holds the records under a "data" array; an empty reply leaves cdrModels
        // null and falls into the clearing branch.
        String result = AppSdk.getCdr(100);
        List<CdrModel> cdrModels = null;
        if (!TextUtils.isEmpty(result)) {
            cdrModels = JSON.parseObject(result).getJSONArray("data").toJavaList(CdrModel.class);
        }

        boolean changed;
        // Reports a change whenever any records were loaded, even if they match the current list,
        // so callers may post an event with the same content.
        if (CollectionUtils.isNotEmpty(cdrModels)) {
            ArrayList<CallLogModel> callLogModels = createCallLogList(cdrModels);
            Collections.sort(callLogModels);
            callLogs = new ArrayList<>(callLogModels);
            changed = true;
        } else {
            // An empty load only counts as a change when there was something to clear, so a
            // repeated empty reload posts no event.
            changed = CollectionUtils.isNotEmpty(callLogs);
            callLogs = new ArrayList<>();
        }

        return changed;
    }

    /**
     * Mark the sync as successful and post a call log change event.
     */
    private void notifyCallLogChanged() {
        // Marking the sync as successful here also stops getCallLogs from scheduling another load
        // while the list stays empty.
        setSyncResult(0);
        EventBus.getDefault().post(new CallLogChangeEvent(0));
    }

    /**
     * Sets state 1 and posts it, so listeners can tell a failed server sync from a successful one.
     */
    private void notifySyncFailed() {
        setSyncResult(1);
        EventBus.getDefault().post(new CallLogChangeEvent(1));
    }

    private CallLogModel toCallLogModel(CdrModel model) {
        CallLogModel callLogModel = new CallLogModel();
        callLogModel.setId(model.getId());
        long ts = model.getStartTime();
        callLogModel.setStartTime(ts);
        callLogModel.setDatetimeStr(DateTimeUtils.formatSeconds(ts));
        callLogModel.setDurationStr(model.getBillableseconds());
        callLogModel.setStatusStr(model.getStatus());
        callLogModel.setLinkedid(model.getLinkedid());
        // The boss flag is part of the grouping key in isSameCdrType, so boss and non-boss records
        // never share a group.
        callLogModel.setBoss("boss_extension".equals(model.getReasonpartya()));
        String callReport = model.getCallReport();
        // The call report is optional; without it the entry keeps no quality data.
        if (!TextUtils.isEmpty(callReport)) {
            CallQualityVo callQualityVo = JSON.parseObject(callReport, CallQualityVo.class);
            callLogModel.setCallQualityVo(callQualityVo);
        }
        // Only the exact value "Conference" gives "conference"; anything else, including null,
        // becomes "p2p".
        callLogModel.setCdrType("Conference".equals(model.getConference()) ? "conference" : "p2p");
        return callLogModel;
    }

    /**
     * Convert the {@link CdrModel} of SDK data to {@link CallLogModel}.
     *
     * @param model {@link CdrModel}
     * @return {@link CallLogModel}, or null if the queue permission hides it
     */
    private CallLogModel buildCallLogModel(CdrModel model) {
        String queue = model.getFromqueue();
        // Calling getQueuePermissions first fills the map from the database when memory is empty,
        // which is why the next line can read the field directly; it returns null for older APIs,
        // which skips filtering.
        if (!TextUtils.isEmpty(queue) && CollectionUtils.isMapNotEmpty(getQueuePermissions())) {
            Integer permissionValue = queuePermissions.get(queue);
            // Example: with rule 1 for queue "sales", a record from "sales" with status "answer"
            // returns null and is left out, while a "noanswer" record from the same queue is kept.
            if (permissionValue != null && ((permissionValue == 0)
                || (permissionValue == 1 && Objects.equals(model.getStatus(), "answer"))
                || (permissionValue == 2 && Objects.equals(model.getStatus(), "noanswer")))) {
                return null;
            }
        }

        String caller = model.getCaller();
        String callee = model.getCallee();
        if (caller != null) {
            // Both numbers are normalized the same way so later contact lookups and caller
            // comparisons work on one format.
            caller = StringUtils.normalizeNumber(caller, LoginManager.getInstance().supportsFourMultiCall());
        }
        if (callee != null) {
            callee = StringUtils.normalizeNumber(callee, LoginManager.getInstance().supportsFourMultiCall());
        }
        CallLogModel callLogModel = toCallLogModel(model);

        boolean isCallout = "callout".equals(model.getStatus());
        // For outgoing calls the other party is the callee, so from here on "caller" always holds
        // the remote number that is shown and looked up.
        if (isCallout) {
            caller = callee;
        }

        Object contact;
        // With a supported server and a user field set, internal calls are matched against
        // extensions only; every other case goes through the general contact lookup.
        if (LoginManager.getInstance().isSupportedServer() && !TextUtils.isEmpty(model.getUserField())) {
            if (model.isInternalCall()) {
                contact = AppManager.findExtensionByNumber(caller);
            } else {
                contact = AppManager.lookupContact(caller);
            }
        } else {
            contact = AppManager.lookupContact(caller);
        }
        AlphaListItem item = ContactListHelper.buildListItem(contact, caller, isCallout);

        String name;
        // No matching contact: a plain external item is built, type 3, named from the SDK caller
        // name when it differs from the number, otherwise from the number itself with sort letter
        // "#".
        if (item == null) {
            item = new AlphaListItem();
            if (!TextUtils.isEmpty(model.getCallerName())
                && !Objects.equals(model.getCallerName(), caller)) {
                name = model.getCallerName();
                PinyinModel pinyinModel = PinyinHelper.getInstance().parse(name);
                item.setDisplayName(name);
                item.setPinyinModel(pinyinModel);
                item.setSortLetter(pinyinModel.getSortLetter());
                item.setNumber(caller);
                item.setData(new ExternalModel(caller, name));
            } else {
                name = caller;
                item.setSortLetter("#");
                item.setData(new ExternalModel(caller));
                item.setPinyinModel(new PinyinModel());
            }
            item.setType(3);
        } else {
            // For a match, an extension found by number but shown as an external item takes the
            // item's number as the displayed caller.
            name = item.getName();
            bindExtensionStatus(callLogModel, item);
            if (contact instanceof ExtensionModel
                && item.getData() instanceof ExternalModel) {
                caller = item.getNumber();
            }
        }
        callLogModel.setSortModel(item);
        // The suffix lets resolveCallLogNames spot entries still named by their number, e.g.
        // number "1001" gives "1001<Conference>".
        name = Objects.equals("Conference", model.getConference()) ? name + "<Conference>" : name;
        callLogModel.setNumber(caller);
        callLogModel.setName(name);
        callLogModel.setCallOut(isCallout);
        return callLogModel;
    }

    /**
     * Returns an empty list when no login extension is known, so a reload then clears the
     * in-memory list; records hidden by queue rules are skipped.
     */
    private ArrayList<CallLogModel> createCallLogList(List<CdrModel> cdrModels) {
        Logger.debug("createCallLogList currentThread:%s", Thread.currentThread().toString());
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (CollectionUtils.isNotEmpty(cdrModels) && loginExtension != null) {
            ArrayList<CallLogModel> callLogModels = new ArrayList<>(cdrModels.size());
            for (CdrModel cdrModel : cdrModels) {
                CallLogModel callLogModel = buildCallLogModel(cdrModel);
                if (callLogModel == null) {
                    continue;
                }
                callLogModels.add(callLogModel);
            }
            Logger.debug("createCallLogList end");
            return callLogModels;
        }
        return new ArrayList<>();
    }

    /**
     * Two entries count as the same caller when they point at the same extension or, for any other
     * data, when their data serializes to the same JSON; two null data values both serialize to
     * "null" and match.
     */
    private boolean isSameCaller(CallLogModel callLog0, CallLogModel callLog1) {
        String number0 = callLog0.getNumber();
        String number1 = callLog1.getNumber();
        Object data0 = callLog0.getSortModel().getData();
        Object data1 = callLog1.getSortModel().getData();
        if (data0 instanceof ExtensionModel && data1 instanceof ExtensionModel) {
            ExtensionModel ext0 = (ExtensionModel) data0;
            ExtensionModel ext1 = (ExtensionModel) data1;
            if (Objects.equals(ext0.getExtension(), ext1.getExtension())) {
                // Both outgoing: same caller only if both numbers are caller IDs of the extension
                // or neither is, so calls made with and without a caller ID split.
                if (callLog0.isCallOut() && callLog1.isCallOut()) {
                    return (ext0.isCallerId(number0) && ext0.isCallerId(number1))
                        || (!ext0.isCallerId(number0) && !ext0.isCallerId(number1));
                } else if (!callLog0.isCallOut() && !callLog1.isCallOut())
                    return true;
                else if (callLog0.isCallOut() && !callLog1.isCallOut()) {
                    if (ext0.callerIdChange()) {
                        return ext0.isCallerId(number0);
                    } else {
                        return true;
                    }
                } else {
                    if (ext0.callerIdChange()) {
                        return ext0.isCallerId(number1);
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return Objects.equals(JSON.toJSONString(data0), JSON.toJSONString(data1));
        }
    }

    /**
     * True when both are "noanswer" or neither is; && binds tighter than ||, so the two pairs are
     * tested separately.
     */
    private boolean isSameMissStatus(CallLogModel callLog0, CallLogModel callLog1) {
        return ("noanswer").equals(callLog0.getStatusStr())
            && ("noanswer").equals(callLog1.getStatusStr())
            || !"noanswer".equals(callLog0.getStatusStr())
            && !"noanswer".equals(callLog1.getStatusStr());
    }

    /**
     * Only the first entry of the last group is compared, so groups are runs of neighbours in
     * sorted order: A, A, B, A gives [A, A], [B], [A].
     */
    private void addToGroup(ArrayList<ArrayList<CallLogModel>> callLogList, CallLogModel model) {
        if (CollectionUtils.isNotEmpty(callLogList)) {
            int last = callLogList.size() - 1;
            CallLogModel callLog = callLogList.get(last).get(0);
            if (isSameCaller(model, callLog) && isSameMissStatus(model, callLog) && isSameCdrType(model, callLog)) {
                callLogList.get(last).add(model);
            } else {
                ArrayList<CallLogModel> callLogModels = new ArrayList<>();
                callLogModels.add(model);
                callLogList.add(callLogModels);
            }
        } else {
            ArrayList<CallLogModel> callLogModels = new ArrayList<>();
            callLogModels.add(model);
            callLogList.add(callLogModels);
        }
    }

    private boolean isSameCdrType(CallLogModel callLog0, CallLogModel callLog1) {
        return Objects.equals(callLog0.getCdrType(), callLog1.getCdrType()) && callLog0.isBoss() == callLog1.isBoss();
    }

    /**
     * Run on the call-task pool by getCallLogs; posts only if the reload changed something.
     */
    private Void loadCallLogList() throws Exception {
        try {
            boolean changed = reloadCallLogs();
            Logger.info("getCallLogList");
            if (changed) {
                notifyCallLogChanged();
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "getCallLogList");
        } finally {
            // Runs in finally so the pool's first call task is removed even when the reload
            // throws.
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Resolve the names of call logs whose name is still their number.
     *
     * @return Null
     * @throws Exception Something failed in getting/changing cdr
     */
    private Void resolveCallLogNames() throws Exception {
        try {
            // This local shadows the static field; getCallLogs may also schedule a load, but this
            // pass works on the list it got.
            ArrayList<CallLogModel> callLogs = getCallLogs();
            if (CollectionUtils.isNotEmpty(callLogs)) {
                for (int i = 0; i < callLogs.size(); i++) {
                    // Only entries whose name still equals their number, with or without the
                    // conference suffix, are looked up again.
                    // Entries already resolved keep their name.
                    if (callLogs.get(i).getName().equals(callLogs.get(i).getNumber())
                        || callLogs.get(i).getName().equals(callLogs.get(i).getNumber() + "<Conference>")) {
                        CallLogModel callLogModel = callLogs.get(i);
                        String caller = callLogModel.getNumber();
                        String name = callLogModel.getName();
                        Object contact = AppManager.lookupContact(caller);
                        String callOutFlag = "";
                        // The suffix is removed before lookup and added back after, so a resolved
                        // conference entry becomes e.g. "Alice<Conference>".
                        if (name.endsWith("<Conference>")) {
                            callOutFlag = "<Conference>";
                            name = caller;
                        }
                        AlphaListItem item = ContactListHelper.buildListItem(contact, caller, callLogModel.isCallOut());
                        if (item != null) {
                            bindExtensionStatus(callLogModel, item);
                            name = item.getName();
                            if (contact instanceof ExtensionModel
                                && item.getData() instanceof ExternalModel) {
                                caller = item.getNumber();
                                callLogModel.setNumber(caller);
                            }
                        } else {
                            item = new AlphaListItem();
                            item.setSortLetter("#");
                            item.setData(new ExternalModel(caller));
                            item.setType(3);
                            item.setPinyinModel(new PinyinModel());
                        }
                        name = name + callOutFlag;
                        callLogModel.setSortModel(item);
                        callLogModel.setName(name);
                    }
                }
                // Posts success for any non-empty list, whether or not a name was resolved.
                notifyCallLogChanged();
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "notifyCallLogList");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Run on the data-sync pool; type is passed only to the P-series sync, while the other sync
     * ignores it.
     */
    private Void syncCdrFromServer(int type) throws Exception {
        try {
            long startTime = System.currentTimeMillis();
            //Load and update the permission of call queue.
            loadQueuePermissions();
            // When the SDK is not connected no sync is attempted and the result is taken as 1.
            int result = !LoginStateManager.isSdkConnected(App.getInstance().getAppContext()) ? 1 :
                (LoginManager.getInstance().isSupportedServer() ? AppSdk.syncPSeriesCdrBlock(type) : AppSdk.syncCdrBlock());
            syncResult = (result == 0) ? 0 : 1;
            Logger.info("syncCdrFromServer syncResult=%d", syncResult);
            // The list is rebuilt from local records even after a failed sync, so stored entries
            // still show with the failure event.
            reloadCallLogs();
            if (syncResult == 0) {
                notifyCallLogChanged();
            } else {
                notifySyncFailed();
            }
            long endTime = System.currentTimeMillis();
            Logger.info("获取cdr耗时:%d (ms)", endTime - startTime);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "syncCdrFromServer");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Only extension items get a live status and are recorded in the recent-extension queue; empty
     * extension numbers are not recorded.
     */
    private void bindExtensionStatus(CallLogModel callLogModel, AlphaListItem item) {
        if (item.getData() instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) item.getData();
            if (!TextUtils.isEmpty(extensionModel.getExtension())) {
                recentExtensions.add(extensionModel.getExtension());
            }
            callLogModel.setExtStatus(ExtensionStatusManager.getInstance().toStatusModel(extensionModel));
        }
    }

    /**
     * Queues the name pass; callers learn of the result through the CallLogChangeEvent it posts.
     */
    public void resolveNamesAsync() {
        FutureTask<Void> loadCallLogNamesTask = new FutureTask<>(this::resolveCallLogNames);
        ThreadPoolManager.getInstance().submitCallTask(loadCallLogNamesTask);
    }

    /**
     * Clear cdr list in memory.
     */
    public synchronized void clearCallLogs() {
        // Resetting to -1 before getCallLogs means a logged-in user with an extension version
        // above 0 gets a reload scheduled at once.
        callLogs = new ArrayList<>();
        setSyncResult(-1);
        getCallLogs();
    }

    /**
     * The SDK is asked to mark everything read only when the missed count is above 0; the return
     * value tells whether that happened.
     */
    public boolean markAllCdrRead() {
        int count = getMissedCallCount();
        if (count > 0) {
            AppSdk.readAllCdr();
            return true;
        }
        return false;
    }

    public void clearCdr() {
        AppSdk.clearCdr();
        clearLocalCache();
    }

    public void resetNewCallLogNum() {
        if (markAllCdrRead()) {
            Logger.info("resetNewCallLogNum");
        }
        // Posted even when nothing was marked, so listeners refresh their badge with the current
        // sync state.
        EventBus.getDefault().post(new CallLogChangeEvent(getSyncResult()));
    }

    /**
     * Set the result of cdr synchronization.
     *
     * @param result SyncResult
     */
    public void setSyncResult(int result) {
        syncResult = result;
    }

    /**
     * Execute synchronization cdr task.
     */
    public void syncCdr() {
        // Type 0 is the default passed to the P-series sync.
        syncCdrByType(0);
    }

    public void syncCdrByType(int type) {
        FutureTask<Void> syncCdrTask = new FutureTask<>(() -> syncCdrFromServer(type));
        ThreadPoolManager.getInstance().submitDataSyncTask(syncCdrTask);
    }

    /**
     * Load and update the permission of call queue.
     */
    public void loadQueuePermissions() {
        // Older APIs skip the request and keep whatever map is already held.
        if (LoginManager.getInstance().isPApiBelow12()) {
            return;
        }
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().goApiJniOperateBlock("cdr/getqueuecallloghidden", new JSONObject());
        if (resultModel != null && resultModel.isSuccess()) {
            CdrQueuePermissionResponseVo permissionResponseVo = JSON.parseObject(resultModel.getObject().toString(),
                CdrQueuePermissionResponseVo.class);
            // Only an error code of 0 replaces the stored rules; a failed request leaves both
            // database and memory as they were.
            if (permissionResponseVo.getErrcode() == 0) {
                // The table is cleared before the new list is inserted, so an empty list from the
                // server removes every stored rule.
                AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().deleteAll();
                List<CdrQueuePermissionVo> permissionList = permissionResponseVo.getData();
                queuePermissions = new ArrayMap<>();
                if (CollectionUtils.isNotEmpty(permissionList)) {
                    AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().insertAll(permissionList);
                    for (CdrQueuePermissionVo item : permissionList) {
                        queuePermissions.put(item.getKey(), item.getValue());
                    }
                }
            }
        }
    }

    /**
     * Update the isRead and status of cdr.
     *
     * @param inCallModel inCallModel
     * @param status      status
     * @param isRead      isRead
     */
    public void updateCdrRead(InCallModel inCallModel, String status, String isRead) {
        // Records without a cdr id are ignored.
        if (!TextUtils.isEmpty(inCallModel.getCdrId())) {
            long time = 0;
            //如果startTime > 0 才计算通话时长，否则为0
            if (inCallModel.getStartTime() > 0) {
                // Start time is in milliseconds, so a call started 65,400 ms ago gives 65 seconds.
                time = (System.currentTimeMillis() - inCallModel.getStartTime()) / 1000;
            }
            // A new caller ID forces the bill time to 0.
            if (inCallModel.getNewCallerId() != null) {
                time = 0;
            }
            String linkedId = TextUtils.isEmpty(inCallModel.getLinkedId()) ? "" : inCallModel.getLinkedId();
            Logger.info("updateCdr:linkedId==%s,isRead=%s billTime=%d", linkedId, isRead, time);
            int result = AppSdk.updateCdrStatus(inCallModel.getCdrId(), isRead, status, time + "", linkedId);

            // The list is only reloaded and announced when the SDK reports 0.
            if (result == 0) {
                reloadCallLogs();
                notifyCallLogChanged();
            }
        }
    }

    public void markNoAnswerByLinkedId(String linkedid) {
        // Unlike the other updates, the list is reloaded and announced whatever the SDK returns.
        AppSdk.updateCdrStatusByLinkedId(linkedid, "noanswer", "yes");
        reloadCallLogs();
        notifyCallLogChanged();
    }

    /**
     * Clear data.
     */
    public synchronized void clearLocalCache() {
        callLogs = new ArrayList<>();
        queuePermissions = new ArrayMap<>();
        setSyncResult(-1);
        // The change is told without marking a sync done, so the next getCallLogs reloads.
        EventBus.getDefault().post(new CallLogChangeEvent(getSyncResult()));
    }

    /**
     * Sorts a copy, so the caller's list order is untouched; with isMissedCall only entries whose
     * isMissed is true are grouped, while grouping itself compares the "noanswer" status text.
     */
    public ArrayList<ArrayList<CallLogModel>> groupCallLogs(List<CallLogModel> callLogModelList, boolean isMissedCall) {
        ArrayList<ArrayList<CallLogModel>> arrayLists = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(callLogModelList)) {
            List<CallLogModel> models = new ArrayList<>(callLogModelList);
            Collections.sort(models);
            for (CallLogModel model : models) {
                if (isMissedCall) {
                    if (model.isMissed()) {
                        addToGroup(arrayLists, model);
                    }
                } else {
                    addToGroup(arrayLists, model);
                }
            }
        }
        return arrayLists;
    }

    public void deleteAllCallLogs() {
        // Reload and event happen only when the SDK returns 0.
        int result = AppSdk.deleteAllCdr();
        Logger.info("deleteAllCdr:%d", result);
        if (result == 0) {
            reloadCallLogs();
            notifyCallLogChanged();
        }
    }

    /**
     * Delete cdr information by IDs.
     *
     * @param cdrIdArray cdr IDs
     */
    public void deleteCallLogs(String cdrIdArray) {
        // The id string goes to the SDK as given; an empty one returns without any call.
        Logger.info("deleteByIds:%s", cdrIdArray);
        if (TextUtils.isEmpty(cdrIdArray)) {
            return;
        }
        int result = AppSdk.deleteCdr(cdrIdArray);
        if (result == 0) {
            reloadCallLogs();
            notifyCallLogChanged();
        }
    }

    /**
     * Get call logs.
     *
     * @return List of CallLogModel
     */
    public ArrayList<CallLogModel> getCallLogs() {
        // A load is queued only when logged in, the list is empty, the extension version is above
        // 0 and no sync has succeeded; the current list, possibly empty, is returned right away
        // and the load reports through an event.
        if (LoginManager.getInstance().isLoggedIn()
            && !CollectionUtils.isNotEmpty(callLogs)
            && CommonVersionManager.getInstance().getExtVersion() > 0
            && getSyncResult() != 0) {
            FutureTask<Void> callLogsTask = new FutureTask<>(this::loadCallLogList);
            ThreadPoolManager.getInstance().submitCallTask(callLogsTask);
        }
        return callLogs;
    }

    public LimitedQueue<String> getRecentExtensions() {
        return recentExtensions;
    }

    /**
     * Returns the id of the first entry whose linked id matches, or "" when linkedId is empty, the
     * list is empty or nothing matches.
     */
    public String getIdByLinkedId(String linkedId) {
        String result = "";
        if (!TextUtils.isEmpty(linkedId) && CollectionUtils.isNotEmpty(getCallLogs())) {
            for (CallLogModel callLogModel : callLogs) {
                if (!TextUtils.isEmpty(callLogModel.getLinkedid()) && callLogModel.getLinkedid().equals(linkedId)) {
                    result = callLogModel.getId() + "";
                    break;
                }
            }
        }
        return result;
    }

    public Map<String, Integer> getQueuePermissions() {
        // Null for older APIs, which callers treat as no rules.
        if (LoginManager.getInstance().isPApiBelow12()) {
            return null;
        }
        if (CollectionUtils.isMapNotEmpty(queuePermissions)) {
            return queuePermissions;
        }
        // Memory is empty, so rules are read back from the database into the existing map; the
        // returned map may still be empty.
        List<CdrQueuePermissionVo> queuePermissions = AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().getAll();
        if (CollectionUtils.isNotEmpty(queuePermissions)) {
            for (CdrQueuePermissionVo item : queuePermissions) {
                this.queuePermissions.put(item.getKey(), item.getValue());
            }
        }
        return this.queuePermissions;
    }

    /**
     * Get the counts of missed cdr.
     *
     * @return the number of missed cdr
     */
    public int getMissedCallCount() {
        int count;
        if (CollectionUtils.isMapNotEmpty(getQueuePermissions())) {
            StringBuilder queueBuilder = new StringBuilder();
            for (String queue : queuePermissions.keySet()) {
                Integer value = queuePermissions.get(queue);
                // Queues with rule 1 are left out; e.g. {a: 0, b: 1, c: 2} builds "a,c" in the
                // map's key order.
                if (value != null && value != 1) {
                    queueBuilder.append(queue).append(",");
                }
            }
            if (queueBuilder.length() > 0) {
                // Drops the trailing comma left by the loop.
                queueBuilder.replace(queueBuilder.length() - 1, queueBuilder.length(), "");
            }
            count = AppSdk.getMissCallCdrCount(queueBuilder.toString());
        } else {
            count = AppSdk.getMissCallCdrCount("");
        }
        return count;
    }

    /**
     * Insert the cdr by SDK.
     *
     * @param uniqueId        unique identifier of cdr
     * @param caller          the number of caller
     * @param callee          the number of callee
     * @param startTime       start time
     * @param status          call status
     * @param conference      conference call tag
     * @param billableseconds bill times
     * @param linkedId        the ID of caller-linked
     * @param isView          cdr has been read
     * @return CdrModel
     */
    public CdrModel insertCdr(String uniqueId, String caller, String callee, String startTime,
                              String status, String conference, String billableseconds,
                              String linkedId, String isView) {
        // On the standard edition with a supported server only outgoing calls are inserted
        // locally; all others return null without touching the SDK.
        if (BrandConfig.isStandardEdition() && LoginManager.getInstance().isSupportedServer() && !Objects.equals(status, "callout")) {
            return null;
        }

        CdrModel model = null;
        List<CdrModel> cdrModels = null;
        String result = AppSdk.insertCdr(uniqueId, caller, callee, startTime, status, conference, billableseconds, linkedId, isView);
        if (!TextUtils.isEmpty(result)) {
            Logger.info("insertCdr:%s", result);
            cdrModels = JSON.parseObject(result).getJSONArray("data").toJavaList(CdrModel.class);
        }

        if (CollectionUtils.isNotEmpty(cdrModels)) {
            // Only the first record of the reply's "data" array is returned.
            model = cdrModels.get(0);
        }
        return model;
    }

    /**
     * Save or update cdr.
     *
     * @param cdrModel {@link CdrModel}
     */
    public void insertOrReplaceCdr(CdrModel cdrModel) {
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (cdrModel == null || loginExtension == null) {
            return;
        }
        // Records hidden by a queue rule are neither added nor used to replace an existing entry.
        CallLogModel callLogModel = buildCallLogModel(cdrModel);
        if (callLogModel == null) {
            return;
        }
        Logger.info("insertOrReplaceCdr:" + callLogModel);
        if (CollectionUtils.isNotEmpty(callLogs)) {
            ListIterator<CallLogModel> iterator = callLogs.listIterator();
            while (iterator.hasNext()) {
                CallLogModel next = iterator.next();
                // Removes at most one entry with the same id, so the new entry replaces it rather
                // than adding a copy; sorting after the add restores order.
                if (next.getId() == callLogModel.getId()) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            callLogs = new ArrayList<>();
        }
        callLogs.add(callLogModel);
        Collections.sort(callLogs);
        notifyCallLogChanged();
    }

    public boolean isCallLogEmpty() {
        // Going through getCallLogs means an empty list may also queue a reload.
        ArrayList<CallLogModel> callLogList = getCallLogs();
        return callLogList == null || callLogList.size() == 0;
    }
}
