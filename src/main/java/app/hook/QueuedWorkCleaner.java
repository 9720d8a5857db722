package app.hook;

/**
 * Empties the pending SharedPreferences finishers of android.app.QueuedWork, so the main thread
 * does not wait on them when a service or activity stops.
 */
public interface QueuedWorkCleaner {
    void flush();
}
