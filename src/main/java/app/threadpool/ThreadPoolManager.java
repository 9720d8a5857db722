/*
 * Keeps one lazily created single-worker executor for each kind of background work, plus a list of
 * the FutureTasks submitted to it, so all work of one kind can be cancelled at once. A submit call
 * fetches the pool, rebuilds it if it was shut down, submits the task and records it. The matching
 * cancel call cancels every unfinished recorded task and empties the list, and removeFirst drops
 * the oldest record. Pools and lists are static, so every instance, the singleton included, shares
 * them.
 */
package app.threadpool;

import com.jaltalin.linkus.libs.utils.CollectionUtils;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    // 多个线程 触发执行异步任务  线程池

    private static volatile ThreadPoolManager instance;
    private static ExecutorService sdkPool;
    private static ExecutorService connectPool;
    private static ExecutorService contactsSearchPool;
    private static ExecutorService dataSyncPool;
    private static ExecutorService filterPool;
    private static ExecutorService callPool;
    private static ExecutorService statusPool;
    private static ExecutorService glidePool;

    /**
     * corePoolSize is cpuCount - 7 above 7 processors, else 1, and maxPoolSize is twice that plus
     * 1: 8 processors give 1 and 3, 12 give 5 and 11.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount > 7 ? cpuCount - 7 : 1;
    private static final int maxPoolSize = corePoolSize * 2 + 1;
    /**
     * Tasks handed to each pool, in submission order, kept so they can be cancelled together; an
     * entry stays until a cancel or removeFirst call removes it.
     */
    private static List<FutureTask> dataSyncTasks = new ArrayList<>();
    private static List<FutureTask> sdkTasks = new ArrayList<>();
    private static List<FutureTask> callTasks = new ArrayList<>();
    private static final List<FutureTask> glideTasks = new ArrayList<>();
    private static final List<FutureTask> connectTasks = new ArrayList<>();
    private static List<FutureTask> filterTasks = new ArrayList<>();
    private static final List<FutureTask> contactsSearchTasks = new ArrayList<>();

    private static final List<FutureTask> statusTasks = new ArrayList<>();

    public static int getMaxPoolSize() {
        return maxPoolSize;
    }

    public static int getCorePoolSize() {
        return corePoolSize;
    }

    /**
     * 提供单利对象
     * <p>
     * 双重检查锁实现 单例模式
     */
    public static ThreadPoolManager getInstance() {
        // The first check skips the lock once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Core size 0, maximum 1 and an unbounded queue: a worker starts when a task arrives and none
     * exists, later tasks wait in the queue, and the worker ends after 60 seconds idle. Tasks
     * therefore run one at a time in submission order. Every other pool getter uses the same shape
     * except the filter pool.
     */
    public synchronized ExecutorService getSdkPool() {
        if (sdkPool == null) {
            Logger.info("new sdk pool");
            //创建单线程池
            sdkPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("sdkTask")
            );
        }
        return sdkPool;
    }

    public ExecutorService getConnectPool() {
        if (connectPool == null) {
            Logger.info("new connect pool");
            //创建单线程池
            connectPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("connectTask")
            );
        }
        return connectPool;
    }

    public ExecutorService getContactsSearchPool() {
        if (contactsSearchPool == null) {
            Logger.info("new connect pool");
            //创建单线程池
            contactsSearchPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("contactsSearchTask")
            );
        }
        return contactsSearchPool;
    }

    public ExecutorService getStatusPool() {
        if (statusPool == null) {
            Logger.info("new status pool");
            //创建单线程池
            statusPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("contactsSearchTask")
            );
        }
        return statusPool;
    }


    public synchronized ExecutorService getCallPool() {
        if (callPool == null) {
            Logger.info("new call pool");
            //创建单线程池
            callPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("callTask")
            );
        }
        return callPool;
    }

    public synchronized ExecutorService getDataSyncPool() {
        if (dataSyncPool == null) {
            Logger.info("new dataSync pool");
            dataSyncPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("dataSyncTask")
            );
        }
        return dataSyncPool;
    }

    /**
     * Private, so glide work reaches this pool only through submitGlideTask and warmUpPools.
     */
    private ExecutorService getGlidePool() {
        if (glidePool == null) {
            Logger.info("new glide pool");
            //创建单线程池
            glidePool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("glideTask")
            );
        }
        return glidePool;
    }

    /**
     * Still one worker, but the queue is fair and bounded to 10. With one task running and 10
     * waiting, the 12th submission is rejected with RejectedExecutionException, which
     * submitFilterTask catches and logs, so that task is neither run nor recorded.
     */
    public ExecutorService getFilterPool() {
        if (filterPool == null) {
            Logger.info("new filter pool");
            filterPool = new ThreadPoolExecutor(
                    0,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10, true),
                    new CollectionUtils.NamedThreadFactory("filterTask")
            );
        }
        return filterPool;
    }


    /**
     * 执行sdk 任务
     */
    public synchronized void submitSdkTask(FutureTask future) {
        // A pool that was shut down cannot take work, so the field is cleared and the getter
        // builds a fresh one. The task is recorded only after submit returns; if submit throws,
        // the exception is logged and the task is neither run nor recorded.
        sdkPool = getSdkPool();
        if (sdkPool.isTerminated() || sdkPool.isShutdown()) {
            sdkPool = null;
            sdkPool = getSdkPool();
        }
        try {
            // submit wraps the FutureTask in another future that is discarded here; the caller's
            // FutureTask stays the handle that cancelSdkTasks later cancels.
            sdkPool.submit(future);
            addSdkTask(future);
        } catch (Exception e) {
            Logger.error("handlerSdkEvent Exception:" + e);
        }
    }

    /**
     * 执行连接任务
     */
    public void submitConnectTask(FutureTask future) {
        // Same rebuild-then-submit order as submitSdkTask, recording into connectTasks directly.
        connectPool = getConnectPool();
        if (connectPool.isTerminated() || connectPool.isShutdown()) {
            connectPool = null;
            connectPool = getConnectPool();
        }
        try {
            connectPool.submit(future);
            connectTasks.add(future);
        } catch (Exception e) {
            Logger.error("handlerConnectEvent Exception:" + e);
        }
    }

    /**
     * 执行联系人搜索任务
     */
    public void submitContactsSearchTask(FutureTask future) {
        contactsSearchPool = getContactsSearchPool();
        if (contactsSearchPool.isTerminated() || contactsSearchPool.isShutdown()) {
            contactsSearchPool = null;
            contactsSearchPool = getContactsSearchPool();
        }
        try {
            contactsSearchPool.submit(future);
            contactsSearchTasks.add(future);
        } catch (Exception e) {
            Logger.error("handlerContactsSearchEvent Exception:" + e);
        }
    }

    /**
     * 执行状态任务
     */
    public void submitStatusTask(FutureTask future) {
        statusPool = getStatusPool();
        if (statusPool.isTerminated() || statusPool.isShutdown()) {
            statusPool = null;
            statusPool = getStatusPool();
        }
        try {
            statusPool.submit(future);
            statusTasks.add(future);
        } catch (Exception e) {
            Logger.error("handlerContactsSearchEvent Exception:" + e);
        }
    }

    /**
     * Synchronized, so threads submitting data sync work at the same time rebuild and record under
     * the instance lock one after another.
     */
    public synchronized void submitDataSyncTask(FutureTask future) {
        dataSyncPool = getDataSyncPool();
        if (dataSyncPool.isTerminated() || dataSyncPool.isShutdown()) {
            dataSyncPool = null;
            dataSyncPool = getDataSyncPool();
        }
        try {
            dataSyncPool.submit(future);
            addDataSyncTask(future);
        } catch (Exception e) {
            Logger.error("handlerDataSync Exception:" + e);
        }
    }

    public synchronized void submitCallTask(FutureTask future) {
        callPool = getCallPool();
        if (callPool.isTerminated() || callPool.isShutdown()) {
            callPool = null;
            callPool = getCallPool();
        }
        try {
            callPool.submit(future);
            addCallTask(future);
        } catch (Exception e) {
            Logger.error("handlerCall Exception:" + e);
        }
    }

    /**
     * On the filter pool a full queue makes submit throw; the catch below logs it and the task is
     * not recorded.
     */
    public void submitFilterTask(FutureTask future) {
        filterPool = getFilterPool();
        if (filterPool.isTerminated() || filterPool.isShutdown()) {
            filterPool = null;
            filterPool = getFilterPool();
        }
        try {
            filterPool.submit(future);
            addFilterTask(future);
        } catch (Exception e) {
            Logger.error("handlerFilterEvent Exception:" + e);
        }
    }

    public void submitGlideTask(FutureTask future) {
        glidePool = getGlidePool();
        if (glidePool.isTerminated() || glidePool.isShutdown()) {
            glidePool = null;
            glidePool = getGlidePool();
        }
        try {
            glidePool.submit(future);
            glideTasks.add(future);
        } catch (Exception e) {
            Logger.error("handlerGlideEvent Exception:" + e);
        }
    }


    /**
     * Recreates the list if it is null before adding.
     */
    public synchronized void addSdkTask(FutureTask future) {
        if (sdkTasks == null) sdkTasks = new ArrayList<>();
        sdkTasks.add(future);
    }

    public synchronized void addDataSyncTask(FutureTask future) {
        if (dataSyncTasks == null) dataSyncTasks = new ArrayList<>();
        dataSyncTasks.add(future);
    }

    public synchronized void addCallTask(FutureTask future) {
        if (callTasks == null) callTasks = new ArrayList<>();
        callTasks.add(future);
    }

    public void addFilterTask(FutureTask future) {
        if (filterTasks == null) filterTasks = new ArrayList<>();
        filterTasks.add(future);
    }

    /**
     * Creates the sdk, call, dataSync and glide pools before first use; the connect, contacts
     * search, status and filter pools are still created on their first submit.
     */
    public void warmUpPools() {
        getSdkPool();
        getCallPool();
        getDataSyncPool();
        getGlidePool();
    }

    /**
     * cancel(true) on a running FutureTask interrupts the thread running it; on a queued one it
     * only marks it cancelled, so when the worker reaches it the task body never runs. A running
     * body stops only if it reacts to interruption. The list is cleared afterwards, so the next
     * cancel sees only tasks submitted since.
     */
    public synchronized void cancelSdkTasks() {
        Logger.info("cancelSdkEvent");
        if (CollectionUtils.isNotEmpty(sdkTasks)) {
            for (FutureTask future : sdkTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            sdkTasks.clear();
        }
    }

    /**
     * Same pattern for connect tasks: finished or already cancelled entries are skipped but still
     * cleared from the list.
     */
    public void cancelConnectTasks() {
        Logger.info("cancelConnectEvent");
        if (CollectionUtils.isNotEmpty(connectTasks)) {
            for (FutureTask future : connectTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            connectTasks.clear();
        }
    }

    public void cancelContactsSearchTasks() {
        Logger.info("cancelContactsSearchEvent");
        if (CollectionUtils.isNotEmpty(contactsSearchTasks)) {
            for (FutureTask future : contactsSearchTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            contactsSearchTasks.clear();
        }
    }

    public synchronized void cancelDataSyncTasks() {
        Logger.info("cancelDataSyncTask");
        if (CollectionUtils.isNotEmpty(dataSyncTasks)) {
            for (FutureTask future : dataSyncTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            dataSyncTasks.clear();
        }
    }

    public synchronized void cancelCallTasks() {
        Logger.info("cancelCallTask");
        if (CollectionUtils.isNotEmpty(callTasks)) {
            for (FutureTask future : callTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            callTasks.clear();
        }
    }

    /**
     * Same as the other cancel methods but without a log line.
     */
    public void cancelGlideTasks() {
        if (CollectionUtils.isNotEmpty(glideTasks)) {
            for (FutureTask future : glideTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            glideTasks.clear();
        }
    }

    public void cancelFilterTasks() {
        Logger.info("cancelFilterEvent");
        if (CollectionUtils.isNotEmpty(filterTasks)) {
            for (FutureTask future : filterTasks) {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            filterTasks.clear();
        }
    }

    /**
     * Each pool runs its tasks one at a time in submission order, so the head of the list is the
     * earliest submitted task still recorded; an empty list is left untouched.
     */
    public synchronized void removeFirstSdkTask() {
        if (CollectionUtils.isNotEmpty(sdkTasks)) {
            sdkTasks.remove(0);
        }
    }

    public void removeFirstConnectTask() {
        if (CollectionUtils.isNotEmpty(connectTasks)) {
            connectTasks.remove(0);
        }
    }

    public void removeFirstContactsSearchTask() {
        if (CollectionUtils.isNotEmpty(contactsSearchTasks)) {
            contactsSearchTasks.remove(0);
        }
    }

    public void removeFirstStatusTask() {
        if (CollectionUtils.isNotEmpty(statusTasks)) {
            statusTasks.remove(0);
        }
    }

    public synchronized void removeFirstDataSyncTask() {
        if (CollectionUtils.isNotEmpty(dataSyncTasks)) {
            dataSyncTasks.remove(0);
        }
    }

    public synchronized void removeFirstCallTask() {
        if (CollectionUtils.isNotEmpty(callTasks)) {
            callTasks.remove(0);
        }
    }

    public void removeFirstFilterTask() {
        if (CollectionUtils.isNotEmpty(filterTasks)) {
            filterTasks.remove(0);
        }
    }

    /**
     * Same head removal for the glide list, doing nothing when it is empty.
     */
    public void removeFirstGlideTask() {
        if (CollectionUtils.isNotEmpty(glideTasks)) {
            glideTasks.remove(0);
        }
    }
}
