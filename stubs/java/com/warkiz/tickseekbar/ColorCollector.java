package com.warkiz.tickseekbar;

/**
 * Stand-in for TickSeekBar's ColorCollector (com.warkiz.tickseekbar): fills one colour per track
 * section (between two ticks); true to use them.
 */
public interface ColorCollector {
    boolean collectSectionTrackColor(int[] colorIntArr);
}
