/*
 * Counts idle seconds after startSleepTimer and puts the SDK to sleep once the count reaches
 * sixty; wake reverses this. wake stops the timer, then compares the wall-clock time since the
 * start with the ticks actually counted, to detect periods when the timer did not run. If the SDK
 * was asleep and the user is logged in, wake then queues a background resync of extension,
 * presence, IM, voicemail, routes, contacts and features.
 */
package app.login;

import android.content.Context;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.model.ImInfoModel;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import log.Logger;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

public class SleepWakeManager {

    private static volatile SleepWakeManager instance;
    /**
     * Incremented once per timer tick; wake compares it with wall time to find gaps.
     */
    private int idleSeconds = 0;
    private Timer timer;
    private TimerTask sleepTask;
    private long lastActiveTime = 0L;

    public static SleepWakeManager getInstance() {
        if (instance == null) {
            synchronized (SleepWakeManager.class) {
                if (instance == null) {
                    instance = new SleepWakeManager();
                }
            }
        }
        return instance;
    }

    public void startSleepTimer() {
        lastActiveTime = System.currentTimeMillis();
        idleSeconds = 0;
        if (timer == null) {
            timer = new Timer();
        }
        if (sleepTask == null) {
            sleepTask = new TimerTask() {
                @Override
                public void run() {
                    idleSeconds++;
                    if (idleSeconds == 60) {
                        // 1分钟后执行休眠操作
                        AppSdk.setSleep(true);
                        Logger.info("PowerManager sleep");
                    }
                }
            };
            // The first run is immediate, so idleSeconds reaches 60 about 59 seconds after the
            // start. Calling again while a task exists only resets the counters.
            timer.schedule(sleepTask, 0, 1000);
        }
    }

    public void wake(Context context) {
        boolean isSleeping = AppSdk.setSleep(false);
        Logger.info("PowerManager wake");

        if (sleepTask != null) {
            sleepTask.cancel();
            sleepTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A gap of more than one second between wall time and counted ticks means the timer
        // stopped running. For example, 90000 ms elapsed against 30 ticks leaves 60000 ms, so the
        // real-login flag is cleared and the SDK is told background, then foreground.
        if (lastActiveTime > 0) {
            long elapsed = System.currentTimeMillis() - lastActiveTime;
            long idleMs = idleSeconds * 1000L;
            if (elapsed - idleMs > 1000) {
                LoginStateManager.setRealLoggedIn(false);
                AppSdk.setBackground(true);
                Logger.info("PowerManager real background:%d", System.currentTimeMillis() - lastActiveTime - idleMs);
                AppSdk.setBackground(false);
                Logger.info("PowerManager real foreground");
            }
        }
        idleSeconds = 0;
        lastActiveTime = 0;

        // The resync runs only when setSleep(false) returned true and both login checks pass.
        if (isSleeping && LoginManager.getInstance().isLoggedIn() && LoginStateManager.isLoggedIn()) {
            FutureTask<Void> futureTask = new FutureTask<>(() -> {
                try {
                    Logger.info("PowerManager start wake");
                    // 同步扩展信息
                    ExtensionManager.getInstance().syncExtension();
                    PresenceManager.getInstance().refresh();
                    // 同步im信息（上线信息）
                    ImInfoModel imInfoModel = ImCache.getImInfoModel();
                    if (imInfoModel != null && ImCache.isShowIm(imInfoModel.getImStatus())) {
                        // 将im设置为上线
                        ImCache.loginIm(0);
                    }
                    VoiceMailManager.getInstance().refreshVoiceMailUnread(context);
                    VoiceMailManager.getInstance().setReady(true);
                    RouteManager.getInstance().fetchRoutesFromServer();
                    ContactsManager.getInstance().getDataSource().onLoadStart();
                    ContactsManager.getInstance().refreshContacts();

                    FeatureManager.getInstance().updateFeature(6);
                } catch (Exception e) {
                    AppEnvironment.handleCrash(e, "PowerManager wake");
                } finally {
                    // Runs whether or not a step threw, removing the first queued data-sync task
                    // from the thread pool.
                    ThreadPoolManager.getInstance().removeFirstDataSyncTask();
                }
                return null;
            });
            ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
        }
    }
}
