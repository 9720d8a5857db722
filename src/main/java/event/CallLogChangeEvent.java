package event;

/**
 * Posted after the call log was synced: 0 success, 1 failure.
 */
public class CallLogChangeEvent {
    private final int syncResult;

    public CallLogChangeEvent(int syncResult) {
        this.syncResult = syncResult;
    }

    public int getSyncResult() {
        return syncResult;
    }
}
