/*
 * Empties the pending-finishers queue of android.app.QueuedWork, found by reflection under
 * sPendingWorkFinishers. The queue is looked up once and cached in the shared static field. If the
 * lookup throws, reflectionEnabled turns false and no later flush retries. Each flush clears the
 * queue without running the finishers.
 */
package app.hook;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import log.Logger;

public class QueuedWorkV19Cleaner implements QueuedWorkCleaner {
    public static Collection<Runnable> pendingFinishers;
    private static boolean reflectionEnabled;

    static {
        reflectionEnabled = true;
    }

    @Override
    public void flush() {
        if (pendingFinishers == null
                && reflectionEnabled
        ) {
            try {
                Object obj = ReflectionUtil.getStaticField("android.app.QueuedWork", "sPendingWorkFinishers");
                if (obj != null)
                    pendingFinishers = (ConcurrentLinkedQueue<Runnable>) obj;
            } catch (Exception e) {
                Logger.info("QuenedWorkProxyV19_V25:%s", e.getLocalizedMessage());
                reflectionEnabled = false;
            }
        }
        if (pendingFinishers != null) {
            Logger.info("clean QuenedWork.sPendingWorkFinishers({%d}) size {%d}", pendingFinishers.hashCode(), pendingFinishers.size());
            pendingFinishers.clear();
        }
    }

}
