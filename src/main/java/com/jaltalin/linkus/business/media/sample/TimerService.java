/*
 * Started service that, while the shared media player reports playing, posts a string event on the
 * default EventBus every 500 ms so subscribers can refresh playback progress. Each start command
 * cancels the previous task and schedules a new one on the same Timer. onDestroy cancels both the
 * task and the timer.
 */
package com.jaltalin.linkus.business.media.sample;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.media.MediaManager;

import log.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TimerService extends Service {

    private TimerTask timerTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // The timer is created with the instance and is never reassigned, so it is not null here.
        // Cancelling it also stops the timer's background thread.
        timer.cancel();
    }

    Timer timer = new Timer();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (MediaManager.getInstance().isPlaying()) {
                    Logger.debug("使用intentService 发送播放进度..");
                    EventBus.getDefault().post("播放进度");
                }
            }
        };

        // 每隔0.5s发送一次播放进度
        timer.schedule(timerTask, 0, 500);
        // Each start call replaces the previous task on the same timer.
        return super.onStartCommand(intent, flags, startId);
    }

}
