/*
 * Works like the V19 cleaner but reads the finishers list named sFinishers, cast to a LinkedList.
 * The reference is fetched once and cached statically. A failed lookup switches reflectionEnabled
 * off for the rest of the process, and every later flush clears the cached list.
 */
package app.hook;

import java.util.Collection;
import java.util.LinkedList;

import log.Logger;

public class QueuedWorkV26Cleaner implements QueuedWorkCleaner {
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
                Object obj = ReflectionUtil.getStaticField("android.app.QueuedWork", "sFinishers");
                if (obj != null)
                    pendingFinishers = (LinkedList<Runnable>) obj;
            } catch (Exception e) {
                Logger.info("QuenedWorkProxyV26:%s", e.getLocalizedMessage());
                reflectionEnabled = false;
            }
        }
        if (pendingFinishers != null) {
            Logger.info("clean QuenedWork.sPendingWorkFinishers({%d}) size {%d}", pendingFinishers.hashCode(), pendingFinishers.size());
            pendingFinishers.clear();
        }
    }
}
