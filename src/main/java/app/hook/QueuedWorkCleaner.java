package app.hook;

/**
 * Empties QueuedWork's pending finishers, so that a service or activity stop does not wait for
 * SharedPreferences writes still queued (one implementation per QueuedWork layout).
 */
public interface QueuedWorkCleaner {

    void flush();
}
