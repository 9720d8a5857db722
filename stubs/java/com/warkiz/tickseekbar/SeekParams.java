package com.warkiz.tickseekbar;

/**
 * Stand-in for TickSeekBar's SeekParams (com.warkiz.tickseekbar): the state of one progress
 * change.
 */
public class SeekParams {
    public final TickSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;
    /** Index of the tick the thumb is on, or -1 between ticks. */
    public final int thumbPosition;
    /** Text of that tick, or null. */
    public final String tickText;

    SeekParams(TickSeekBar seekBar, int progress, boolean fromUser, int thumbPosition, String tickText) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
        this.thumbPosition = thumbPosition;
        this.tickText = tickText;
    }
}
