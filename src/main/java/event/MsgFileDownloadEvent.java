package event;

/**
 * Posted as a chat file downloads. State 1 downloading (with progress and bytes), state 0 with
 * progress 100 finished; any other state is a failure, with its message.
 */
public class MsgFileDownloadEvent {
    private final String fileId;
    private final int state;
    private int progress;
    private long currentBytes;
    private long totalBytes;
    private String message;

    public MsgFileDownloadEvent(String fileId, int state, String message) {
        this.fileId = fileId;
        this.state = state;
        this.message = message;
    }

    public MsgFileDownloadEvent(String fileId, int progress, long currentBytes, long totalBytes, int state) {
        this.fileId = fileId;
        this.progress = progress;
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.state = state;
    }

    public String getFileId() {
        return fileId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getMessage() {
        return message;
    }
}
