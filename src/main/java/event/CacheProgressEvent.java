package event;

/**
 * Posted as a recording or voicemail is cached for playback, with the percent available.
 */
public class CacheProgressEvent {
    private final int percent;

    public CacheProgressEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
