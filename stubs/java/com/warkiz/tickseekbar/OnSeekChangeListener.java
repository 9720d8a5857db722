package com.warkiz.tickseekbar;

/**
 * Stand-in for TickSeekBar's listener (com.warkiz.tickseekbar): progress changes while seeking,
 * and the start and end of a touch.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
