package app.media;

import android.widget.SeekBar;

/**
 * Seek-bar drags and playback progress arrive through separate callbacks.
 */
public interface PlaybackSeekListener {
    /**
     * 滑动进度
     */
    void onProgressChanged(int p, SeekBar mSeekBar, int seekBarProgress, boolean isUser);

    /**
     * 播放进度
     */
    void onPlayProgress(int i);

    /**
     * 开始滑动
     *
     * @param mSeekBar seekBar
     */
    void onStartTrackingTouch(int p, SeekBar mSeekBar);
}
