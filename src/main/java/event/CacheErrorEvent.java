package event;

/**
 * Posted when caching a recording or voicemail for playback failed:
 * 0 md5 error, 1 http error, 2 socket error, 3 file not found.
 */
public class CacheErrorEvent {
    private final int errorType;

    public CacheErrorEvent(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
