/*
 * Wraps one shared MediaPlayer behind a lazily created singleton and guards its calls with a
 * prepared flag. play stops and resets the player, sets a new data source, starts asynchronous
 * preparation and installs listeners. Once onPrepared sets the flag and posts a sticky
 * MediaPlayerEvent, start, pause, seekTo and the position getters take effect. stop and reset
 * clear the flags, while release frees the player and drops the singleton so the next getInstance
 * builds a new one.
 */
package app.media;

import android.media.MediaPlayer;
import android.media.TimedText;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.support.AppEnvironment;

import log.Logger;

import org.greenrobot.eventbus.EventBus;

import event.MediaPlayerEvent;

public class MediaManager {
    private static volatile MediaManager instance = null;
    /**
     * The field is static, so a new MediaManager's constructor replaces the player for every
     * reference to the class.
     */
    private static MediaPlayer player;
    /**
     * Set only in onPrepared and cleared by resetFlags and release; start, pause, seekTo,
     * isPlaying and the position getters do nothing or return defaults while it is false.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);
    /**
     * Set when seekTo issues a seek, and cleared when that seek or playback completes.
     */
    private AtomicBoolean seeking = new AtomicBoolean(false);

    private MediaManager() {
        player = new MediaPlayer();
    }

    /**
     * Double-checked locking on the volatile field means concurrent first calls build only one
     * instance.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    private void resetFlags() {
        prepared.set(false);
        seeking.set(false);
    }

    public int getCurrentPosition() {
        if (player != null && prepared.get()) {
            return player.getCurrentPosition();
        }

        // -1 means there is no prepared media, for example before onPrepared or after stop.
        return -1;
    }

    public int getDuration() {
        if (player != null && prepared.get()) {
            return player.getDuration();
        }

        return -1;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player != null && prepared != null && prepared.get() && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared.get();
    }

    public void pause() {
        Logger.info("MediaManager pause");
        // prepared is tested before isPlaying, so the player is only asked about playback once it
        // has been prepared.
        if (player != null && prepared.get() && player.isPlaying()) {
            player.pause();
        }
    }

    public void play(String url) {

        // Going through getInstance rebuilds the manager if release ran. reset returns the player
        // to the idle state that setDataSource requires, so a second play on a used player does
        // not reject the new source.
        getInstance().stop();
        getInstance().reset();


        if (player != null) {
            try {
                player.setDataSource(url);
                // Preparation is asynchronous, so prepared stays false and playback calls stay
                // no-ops until onPrepared fires.
                player.prepareAsync();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Logger.info("MediaManager onPrepared");
                        prepared.set(true);
                        // MediaPlayerEvent 1 marks prepared and 2 marks completion; both are
                        // passed to EventBus.getDefault().postSticky.
                        EventBus.getDefault().postSticky(new MediaPlayerEvent(1));
                    }
                });

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Logger.info("MediaManager onCompletion");
                        seeking.set(false);
                        EventBus.getDefault().postSticky(new MediaPlayerEvent(2));
                    }
                });

                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        seeking.set(false);
                        Logger.info("MediaManager onSeekComplete CurrentPosition=%d,Duration=%d", mediaPlayer.getCurrentPosition(),
                                mediaPlayer.getDuration());
                    }
                });

                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                        Logger.debug("MediaManager onBufferingUpdate percent=%d", percent);
                    }
                });

                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        Logger.debug("MediaManager onInfo what=%d,extra=%d", what, extra);
                        // Returning false marks the info as unhandled, so nothing beyond the log
                        // happens.
                        return false;
                    }
                });


                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        Logger.info("MediaManager onError what=%d,extra=%d", what, extra);
                        // Returning false means the player treats the error as unhandled and then
                        // calls the completion listener, which posts event 2.
                        return false;
                    }
                });

                player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mediaPlayer, TimedText text) {
                        Logger.debug("MediaManager onTimedText text=%s", text.toString());

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed setDataSource, prepared stays false, so later playback calls
                // remain no-ops.
                AppEnvironment.handleCrash(e, "MediaManager play");
            }
        }
    }

    public void release() {
        Logger.info("MediaManager release");
        prepared.set(false);
        seeking.set(false);
        if (player != null) {
            player.release();
            player = null;
        }


        // With the singleton cleared, the next getInstance constructs a new manager and a new
        // player.
        instance = null;
    }


    public void reset() {
        Logger.info("MediaManager reset");
        resetFlags();
        if (player != null) {
            player.reset();
        }
    }

    public void seekTo(int currentProgress) {
        Logger.info("MediaManager seekTo=%d", currentProgress);
        if (player != null && prepared.get()) {
            player.seekTo(currentProgress);
            // The seek itself is asynchronous; onSeekComplete clears the flag once it lands.
            seeking.set(true);
        }
    }

    public void start() {
        Logger.info("MediaManager start");
        if (player != null && prepared.get()) {
            player.start();
        }
    }

    public void stop() {
        Logger.info("MediaManager stop" + prepared.get() + ";" + (player != null && player.isPlaying()));
        if (player != null && prepared.get() && player.isPlaying()) {
            Logger.info("MediaManager stop2");
            player.stop();
        }

        // Flags are cleared even when nothing was playing, so a paused player also counts as
        // unprepared afterwards.
        resetFlags();
    }

}
