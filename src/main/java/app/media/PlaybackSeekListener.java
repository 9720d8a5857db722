/*
 * Callbacks for seek bar movement, touch start and playback progress, each carrying an int
 * position.
 */
package app.media;

import android.widget.SeekBar;

public interface PlaybackSeekListener {
    /**
     * 滑动进度
     */
    void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser);

    /**
     * 播放进度
     */
    void onPlayProgress(int position);

    /**
     * 开始滑动
     *
     * @param seekBar seekBar
     */
    void onStartTrackingTouch(int position, SeekBar seekBar);
}
