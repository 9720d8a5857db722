/*
 * Tracks the status and presence of a queue of extension ids and polls the SDK for them.
 * toStatusModel maps an extension's status and presence id to an icon and a bracketed label. When
 * large-extension mode is on, it also queues that ext id in pendingExtIds.
 * startStatusObserveService runs one poll at once on the status thread pool and then one every
 * observeIntervalSeconds. Each poll queries the pending ids (operation 16) and writes changed
 * status and presence back through applyStatusList. startCount pairs start and stop calls, and
 * disposing the timer clears the pending ids. Both services do nothing unless the login supports
 * large extensions.
 */
package app.directory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.LimitedQueue;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.login.LoginManager;
import app.login.SdkApiHolder;
import app.login.CallLogManager;
import app.db.AppDatabase;
import log.Logger;
import app.threadpool.ThreadPoolManager;
import app.support.AppEnvironment;

public class ExtensionStatusManager {

    private static volatile ExtensionStatusManager instance;

    /**
     * Read once, when the static pendingExtIds queue is created with this capacity.
     */
    private static volatile int idListCapacity = 20;

    /**
     * Static and shared by all callers; its whole content is sent as id_list in every status
     * query.
     */
    private static volatile LimitedQueue<Integer> pendingExtIds = new LimitedQueue<>(idListCapacity);

    /**
     * Seconds before the first timer tick and between later ticks.
     */
    private static volatile int observeIntervalSeconds = 5;

    /**
     * Handle to the running interval timer; null when no timer is running.
     */
    private io.reactivex.disposables.Disposable statusObserveDisposable;

    /**
     * Starts minus stops; the timer is stopped only when this falls below 1.
     */
    private int startCount;

    /**
     * Carries two flags: whether call logs need refreshing and whether any extension status
     * changed.
     */
    private class ExtStatusResult {
        private boolean needRefreshList;
        private boolean needRefreshStatus;

        public ExtStatusResult(boolean needRefreshList, boolean needRefreshStatus) {
            this.needRefreshList = needRefreshList;
            this.needRefreshStatus = needRefreshStatus;
        }
    }

    /**
     * Looks up each reported ext_id locally. Unknown ids and items whose status and presence both
     * match are skipped, and changes are written in one batch. Example: three items, one unknown,
     * one unchanged and one changed whose number is in recent calls, give a one-model update and
     * flags (true, true).
     */
    private ExtStatusResult applyStatusList(JSONArray extStatusList) {
        List<ExtensionModel> needUpdateList = new ArrayList<>();
        int relatedCount = 0;
        int extensionCount = 0;
        for (JSONObject extStatusItem : (Iterable<JSONObject>) (Iterable) extStatusList) {
            int extId = extStatusItem.getIntValue("ext_id");
            int newStatus = extStatusItem.getIntValue("status");
            String extNum = extStatusItem.getString("ext_num");
            // The recent-extension list is fetched again for every item.
            AbstractList<String> existingCalLogs = CallLogManager.getInstance().getRecentExtensions();
            String newPresence = extStatusItem.getString("presence_status");
            ExtensionModel model = AppDatabase.getInstance()
                    .getDatabase()
                    .extensionDao()
                    .findByExtId(extId);
            if (model != null) {
                int existingStatus = model.getStatus();
                String existingPresence = model.getPresenceId();
                Logger.debug("extesion:%s, newStatus:%d, newPresence:%s", model.toString(), newStatus, newPresence);
                if (existingStatus == newStatus && Objects.equals(existingPresence, newPresence)) {
                    continue;
                }
                model.setStatus(newStatus);
                model.setPresenceId(newPresence);
                needUpdateList.add(model);
                if (CollectionUtils.isNotEmpty(existingCalLogs) && existingCalLogs.indexOf(extNum) > -1) {
                    relatedCount++;
                }
                extensionCount++;
            }
        }
        if (CollectionUtils.isNotEmpty(needUpdateList)) {
            ExtensionManager.getInstance().updateExtensions(needUpdateList);
        }
        return new ExtStatusResult(relatedCount > 0, extensionCount > 0);
    }

    /**
     * Body of the one-shot FutureTask. Failures are reported, not rethrown, and
     * removeFirstStatusTask runs in every case. It returns null to satisfy the Void callable.
     */
    private Void pollExtStatus() throws Exception {
        try {
            if (LoginManager.getInstance().isConnected() && CollectionUtils.isNotEmpty(pendingExtIds))
                queryExtStatus();
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "updateExtStatus");
        } finally {
            ThreadPoolManager.getInstance().removeFirstStatusTask();
        }
        return null;
    }

    /**
     * Runs when the timer is disposed, so the next start begins with an empty id queue.
     */
    private void onObserveCancel() throws Exception {
        Logger.info("ExtensionStatusManager StatusObserveService 取消任务");
        clearPendingExtIds();
    }

    /**
     * count is the timer's emission index, starting at 0. Ticks are skipped while disconnected or
     * when no ids are queued.
     */
    private void onObserveTick(Long count) throws Exception {
        Logger.info("accept 每" + observeIntervalSeconds + "秒 进行一次打印... count = " + count);
        if (LoginManager.getInstance().isConnected() && CollectionUtils.isNotEmpty(pendingExtIds)) {
            Logger.info("StatusObserveService accept 每 " + observeIntervalSeconds + " 秒进行一次分机状态查询... count = " + count);
            try {
                queryExtStatus();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "updateExtStatus");
            }
        }
    }

    /**
     * Changes are applied only when code is 0, errcode is 0 and total_number is positive.
     */
    private void queryExtStatus() {
        JSONObject requestObj = new JSONObject();
        requestObj.put("id_list", pendingExtIds);
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi()
                .commonJniOperateBlock(16, requestObj.toJSONString());
        if (resultModel != null && resultModel.getCode() == 0) {
            String response = resultModel.getObject().toString();
            Logger.info("updateExtStatus:%s", response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = JSON.parseObject(response);
                Integer errcode = result.getInteger("errcode");
                if (errcode != null && errcode == 0) {
                    int total = result.getIntValue("total_number");
                    if (result.containsKey("ext_status_list")
                            && total > 0) {
                        JSONArray extStatusList = result.getJSONArray("ext_status_list");
                        if (CollectionUtils.isNotEmpty(extStatusList)) {
                            // 分析得到的extStatus list
                            ExtStatusResult statusResult = applyStatusList(extStatusList);
                            // Changed extensions that appear in recent calls force the call-log
                            // list to be cleared.
                            if (statusResult.needRefreshList) {
                                CallLogManager.getInstance().clearCallLogs();
                            }
                            if (statusResult.needRefreshStatus) {
                                // Change type 4 is posted when at least one status or presence
                                // changed.
                                ExtensionManager.getInstance().postExtensionChange(4);
                            }
                        }
                    }
                }
            }
        }
    }

    public static ExtensionStatusManager getInstance() {
        if (instance == null) {
            synchronized (ExtensionStatusManager.class) {
                if (instance == null) {
                    instance = new ExtensionStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Remove-then-add moves an already queued id to the tail, so each id appears once. Only
     * positive ids are queued, and id must be non-null because the comparison unboxes it.
     */
    public void addPendingExtId(Integer id) {
        if (id > 0) {
            pendingExtIds.remove(id);
            pendingExtIds.add(id);
        }
    }

    public void clearPendingExtIds() {
        pendingExtIds.clear();
    }

    /**
     * Status 2 (busy) and 4 (offline) take precedence over presence. Presence ids match either a
     * digit string or a name; off_work has only the name form, and unknown ids fall back to
     * available.
     */
    public ExtensionStatusModel toStatusModel(ExtensionModel extensionModel) {
        ExtensionStatusModel statusModel = new ExtensionStatusModel();
        if (LoginManager.getInstance().supportsLargeExt()) {
            // Rendering a status model queues the extension for polling as a side effect.
            addPendingExtId(extensionModel.getExtId());
        }
        statusModel.setStatus(extensionModel.getStatus());
        statusModel.setPresenceId(extensionModel.getPresenceId());
        String presenceInfo;
        String presenceId = statusModel.getPresenceId();
        int status = statusModel.getStatus();
        if (status == 2) {
            statusModel.setPresenceSrc(R.drawable.status_busy);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.contacts_busy) + "]";
        } else if (status == 4) {
            statusModel.setPresenceSrc(R.drawable.status_unreach);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.contacts_offline) + "]";
        } else if ("0".equals(presenceId) || "available".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_available);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_available) + "] ";
        } else if ("1".equals(presenceId) || "away".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_away);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_away) + "] ";
        } else if ("2".equals(presenceId) || "do_not_disturb".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_dnd);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_dnd) + "] ";
        } else if ("3".equals(presenceId) || "launch".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_lunch_break);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_lunch_break) + "] ";
        } else if ("4".equals(presenceId) || "business_trip".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_on_trip);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_business_trip) + "] ";
        } else if ("off_work".equals(presenceId)) {
            statusModel.setPresenceSrc(R.drawable.status_off_work);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.settings_presence_off_work) + "]";
        } else {
            statusModel.setPresenceSrc(R.drawable.status_available);
            presenceInfo = "[" + App.getInstance().getAppContext().getString(R.string.presence_available) + "]";
        }
        statusModel.setPresencePrefix(presenceInfo);

        return statusModel;
    }

    /**
     * Example: two starts give count 2, and the timer is replaced each time; one stop leaves 1 and
     * it keeps running; a second stop reaches 0 and disposes it.
     */
    public void startStatusObserveService() {
        if (!LoginManager.getInstance().supportsLargeExt())
            return;
        startCount++;
        Logger.debug("ExtensionStatusManager startStatusObserveService startCount=%d", startCount);
        // The count stays below 1 here only if stops had outnumbered starts; in that case nothing
        // is started.
        if (startCount < 1)
            return;
        if (statusObserveDisposable != null) {
            // Disposing the old timer triggers onObserveCancel, which empties the pending queue.
            statusObserveDisposable.dispose();
            statusObserveDisposable = null;
        }
        // The immediate poll covers the gap before the timer's first tick.
        FutureTask task = new FutureTask<>(this::pollExtStatus);
        ThreadPoolManager.getInstance().submitStatusTask(task);
        Logger.debug("ExtensionStatusManager startStatusObserveService 立刻开始观察");
        // Ticks run on a scheduler backed by the status pool, first after observeIntervalSeconds
        // and then at that period.
        statusObserveDisposable = io.reactivex.Observable.interval(observeIntervalSeconds, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getStatusPool()))
                .doOnDispose(this::onObserveCancel)
                .subscribe(this::onObserveTick);
    }

    public void stopStatusObserveService() {
        if (!LoginManager.getInstance().supportsLargeExt())
            return;
        startCount--;
        Logger.debug("ExtensionStatusManager stopStatusObserveService startCount=%d", startCount);
        // The timer is disposed only once stops have caught up with starts.
        if (startCount < 1) {
            if (statusObserveDisposable != null && !statusObserveDisposable.isDisposed()) {
                statusObserveDisposable.dispose();
                statusObserveDisposable = null;
            }
        }
    }
}
