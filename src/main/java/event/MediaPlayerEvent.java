package event;

/**
 * Posted by the media player: 1 prepared, 2 playback completed.
 */
public class MediaPlayerEvent {
    private final int type;

    public MediaPlayerEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
