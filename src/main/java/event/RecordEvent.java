package event;

/**
 * Posted when call recording started (true) or stopped (false).
 */
public class RecordEvent {
    private final boolean recordStatus;

    public RecordEvent(boolean recordStatus) {
        this.recordStatus = recordStatus;
    }

    public boolean getRecordStatus() {
        return recordStatus;
    }
}
