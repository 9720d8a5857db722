package playback;

/**
 * Where the recording / voicemail player stands, shared by the list screens and their play
 * helper: which row plays (its list tag and position), whether it plays or is paused, how far it
 * played and how far its file is cached, and whether a seek-bar drag waits to be applied.
 * Progress values are in whole seconds, the cache percent 0..100.
 */
public class AudioPlayerManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();

    private String playingTag;
    private int playingPosition = -1;
    private boolean playing;
    private boolean paused;
    private boolean seekPending;
    private int playProgress;
    private int cachePercent;
    private int cacheTimeProgress;
    private boolean cacheIncomplete;
    private boolean cacheError;
    private int cacheErrorType = -1;

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    /** The tag of the record playing (VoiceRecordModel.getTag), null when none. */
    public String getPlayingTag() {
        return playingTag;
    }

    public void setListTag(String tag) {
        this.playingTag = tag;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** STATE_PLAYING, STATE_PAUSED or STATE_IDLE. */
    public int getPlayState() {
        if (playing) {
            return STATE_PLAYING;
        }
        return paused ? STATE_PAUSED : STATE_IDLE;
    }

    /** A seek-bar drag waits to be applied once the cache reaches the dragged place. */
    public boolean isProgressTag() {
        return seekPending;
    }

    public void setSeekPending(boolean seekPending) {
        this.seekPending = seekPending;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getCachePercent() {
        return cachePercent;
    }

    public void setCachePercent(int cachePercent) {
        this.cachePercent = cachePercent;
    }

    /** How many seconds of the file are cached. */
    public int getCacheTimeProgress() {
        return cacheTimeProgress;
    }

    public void setCacheTimeProgress(int cacheTimeProgress) {
        this.cacheTimeProgress = cacheTimeProgress;
    }

    public void setCacheIncomplete(boolean cacheIncomplete) {
        this.cacheIncomplete = cacheIncomplete;
    }

    /** The record is being played (not paused) while its file is still arriving. */
    public boolean isBuffering() {
        return playingTag != null && !paused && cacheIncomplete && !cacheError;
    }

    public void setCacheError(boolean cacheError) {
        this.cacheError = cacheError;
    }

    public void setCacheErrorType(int cacheErrorType) {
        this.cacheErrorType = cacheErrorType;
    }

    /** Nothing plays any more: every value goes back to its start. */
    public void stop() {
        playingTag = null;
        playingPosition = -1;
        playing = false;
        paused = false;
        seekPending = false;
        playProgress = 0;
        cachePercent = 0;
        cacheTimeProgress = 0;
        cacheIncomplete = false;
        cacheError = false;
        cacheErrorType = -1;
    }
}
