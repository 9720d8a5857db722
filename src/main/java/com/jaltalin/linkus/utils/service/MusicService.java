/*
 * Plays in-call audio for a bound client through an AIDL interface: a ringtone with optional
 * vibration, one-shot tones such as busy, poor network and call waiting, and DTMF key tones.
 * startPlay picks the path from its integer: 101 rings, 0 to 11 plays a DTMF tone from a lazily
 * built SoundPool, and other values above 11 play a raw resource on a reused MediaPlayer. The
 * static playType records what is sounding, so stopPlay and repeated ring requests can be judged.
 * When a busy tone ends or a tone fails, closeCall notifies the one registered callback, or falls
 * back to CallManager.
 */
package com.jaltalin.linkus.utils.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;

import aidl.ICallback;
import aidl.IMusic;

import app.blur.MediaUtil;
import app.login.CallManager;
import app.support.AppEnvironment;

import log.Logger;

import java.io.IOException;
import java.lang.reflect.Field;

public class MusicService extends Service {

    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    private Ringtone ringtone = null;//铃声
    private Vibrator vibrator = null;//振动

    private SoundPool soundPool;
    /**
     * Holds at most one client callback, because registerCallback accepts a new one only while the
     * list is empty; closeCall notifies it and onDestroy kills the list.
     */
    private final RemoteCallbackList<ICallback> callbackList = new RemoteCallbackList<>();
    /**
     * Maps a raw DTMF resource ID to the sample ID that SoundPool.load returned; a key present
     * here means the tone has already been loaded into the current pool.
     */
    private final SparseIntArray soundIds = new SparseIntArray();
    /**
     * Maps the same resource ID to the tone's length in milliseconds, measured with a temporary
     * MediaPlayer; playSoundPoolBlock sleeps for this long, and a missing entry reads as 0.
     */
    private final SparseIntArray soundDurations = new SparseIntArray();
    /**
     * Indexed directly by startPlay values 0 to 11: indices 0 to 9 are the digit tones, 10 the
     * pound tone and 11 the star tone.
     */
    private final int[] dtmfResIds = new int[]{
            R.raw.dtmf_00,
            R.raw.dtmf_01,
            R.raw.dtmf_02,
            R.raw.dtmf_03,
            R.raw.dtmf_04,
            R.raw.dtmf_05,
            R.raw.dtmf_06,
            R.raw.dtmf_07,
            R.raw.dtmf_08,
            R.raw.dtmf_09,
            R.raw.dtmf_pound,//井
            R.raw.dtmf_star//星
    };

    // -1 默认, 101 响铃, 102 嘟嘟声, 104 当前网络不佳
    private static volatile int playType = -1;
    /**
     * Set to the service itself in initManagers, which onBind calls, so it is null until the first
     * bind.
     */
    private Context context;

    /**
     * Marks the state as ringing before any sound starts, so a second startPlay(101) is ignored
     * even when the ringer is silent and nothing audible plays.
     */
    private void startRinging() {
        int ringMode = audioManager.getRingerMode();// 外部（通知）铃声状态(震动与否)， 0静音 1:震动 2:正常模式
        playType = 101;

        Logger.info("startRinging ringMode:%d(0,静音 1,振动 2,正常模式), sPlayType:%d (-1,默认 101,响铃 102,嘟嘟声)",
                ringMode, playType);
        // Ring modes 1 and 2 both play the sound: with the ringer on vibrate (1) the ringtone
        // still sounds, and only silent (0) skips it.
        if (ringMode > 0) {
            startRingSound();
        }
        // Vibration depends only on the stored preference, not on the ring mode, so it can run
        // with a silent ringer.
        if (PreferenceUtils.getBoolean(context, "vibration")) {// 单独起震动
            startVibrator();
        }
    }

    private void startVibrator() {
        Logger.info("startVibrator");
        vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        // Index 0 is the 1000 ms delay before the first pulse; repeat index 1 makes the vibrator
        // loop from the second entry until stopVibrator cancels it, so it never stops on its own.
        long[] pattern = {1000, 1000, 1000, 1000};
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();
        vibrator.vibrate(pattern, 1, audioAttributes);

    }

    /**
     * Does nothing when no vibration was started; clearing the field makes a second call a no-op.
     */
    private void stopVibrator() {
        if (vibrator != null) {
            Logger.info("stopVibrator");
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Runs off the main thread, one call at a time. It polls up to 10 times at 1000 ms, which is
     * about 10 s, waiting for a callback to register. After that it notifies the first one. With
     * none registered, it asks CallManager to finish calls only when it reports no calls.
     */
    private synchronized void closeCall() {
        Logger.info("MusicService closeCall");
        // Clearing playType first means a later startPlay(101) is accepted again even if notifying
        // the client below fails.
        playType = -1;
        try {
            int count = 0;
            // Gives a client up to 10 seconds to register; with one already registered the loop
            // does not sleep at all.
            while (callbackList.getRegisteredCallbackCount() == 0 && count < 10) {
                Thread.sleep(1000);
                count++;
            }
            // registerCallback keeps at most one callback, so item 0 is the only one;
            // finishBroadcast sits in finally because every beginBroadcast must be paired with it,
            // even when onEvent throws.
            if (callbackList.beginBroadcast() > 0) {
                try {
                    callbackList.getBroadcastItem(0).onEvent();
                } finally {
                    callbackList.finishBroadcast();
                }
            } else {
                Logger.info("callbackList==0");
                if (!CallManager.getInstance().hasCalls()) {
                    CallManager.getInstance().finishAllCalls(context);
                }
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "MusicService closeCall");
        }
    }

    /**
     * Runs on every bind and must precede any startPlay call, since the ring and tone paths use
     * context and audioManager.
     */
    private void initManagers() {
        context = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Plays a DTMF tone once SoundPool has finished loading it, so the first press of each key
     * still sounds.
     */
    private void onSoundLoaded(int soundId, SoundPool soundPool, int sampleId, int status) {
        playSoundPoolBlock(soundId);
    }

    /**
     * Only the busy tone (102) closes the call when it ends; the poor-network and call-waiting
     * tones finish silently. closeCall runs on a new thread because it may sleep for up to 10
     * seconds.
     */
    private void onPlayerCompletion(int type, MediaPlayer mp) {
        Logger.info("通话中音乐完整播放结束");
        if (type == 102) {
            new Thread(this::closeCall).start();
        }
    }

    /**
     * Any playback error closes the call on a new thread; returning false reports the error to
     * MediaPlayer as unhandled.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        Logger.info("通话中音乐播放错误");
        new Thread(this::closeCall).start();
        return false;
    }

    /**
     * Routes audio to match the current call route, then plays the tone either at once or after
     * its first load; toneIndex must be 0 to 11.
     */
    private void playDtmf(Context context, int toneIndex) {
        int resourceId = dtmfResIds[toneIndex];
        if (CallManager.getInstance().isHandsetRoute()) {
            MediaUtil.getInstance().setScoState(AudioManager.SCO_AUDIO_STATE_ERROR);
            MediaUtil.getInstance().routeToBluetooth(context);
        } else if (CallManager.getInstance().isSpeakerRoute()) {
            MediaUtil.getInstance().routeToSpeaker(context);
        } else {
            MediaUtil.getInstance().routeToWiredOrEarpiece(context);
        }

        // The pool is created on the first DTMF press and lives until releaseSoundPool, which
        // onDestroy calls.
        if (soundPool == null) {
            Logger.debug("playDtmf: 初始化音频播放器");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        }

        // Worked case: the first press of 5 finds no key for dtmf_05, measures its length, queues
        // the load and returns, and the load listener then plays it; a later press of 5 goes to
        // the else branch and plays at once.
        if (soundIds.indexOfKey(resourceId) < 0) {// 尚未加载该资源
            Logger.debug("playDtmf: 加载音频资源" + resourceId);
            try {
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
                // This temporary player only reads the duration and is released right away, so
                // only SoundPool keeps the sample.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, uri);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.prepare();
                int duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                soundDurations.put(resourceId, duration);

                // The listener captures this resourceId, so the completed load plays the tone that
                // was just requested.
                soundIds.put(resourceId, soundPool.load(context, resourceId, 1));
                soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(resourceId, soundPool, sampleId, status));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            playSoundPoolBlock(resourceId);
        }

    }

    /**
     * Starts the sample at full left and right volume, priority 0, no loop and normal rate, then
     * blocks the calling thread for the measured duration, so the caller returns only when the
     * tone has played out.
     */
    private void playSoundPoolBlock(int resourceId) {
        Logger.debug("playSoundPoolBlock: 开始播放音频" + resourceId);
        soundPool.play(soundIds.get(resourceId), 1.0f, 1.0f, 0, 0, 1.0f);
        try {
            Thread.sleep(soundDurations.get(resourceId));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("playSoundPoolBlock: 结束播放音频" + resourceId);
    }

    /**
     * Frees the player for good, unlike resetMediaPlayer which keeps it for reuse; an
     * IllegalStateException from the player is reported through handleCrash rather than thrown.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                AppEnvironment.handleCrash(e, "releaseMediaPlayer");
            }
        }
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone = null;
        }
    }

    /**
     * Clearing the maps matters: their sample IDs belong to the released pool, and empty maps make
     * the next playDtmf reload each tone into a new pool.
     */
    private void releaseSoundPool() {
        soundIds.clear();
        soundDurations.clear();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Dropping the ringtone makes the next startRingSound build a new one from the current
     * preference; the MediaPlayer is only reset to idle, keeping the object for the next
     * startPlayerSound.
     */
    private void resetMediaPlayer() {
        Logger.info("restMediaPlayer");
        if (ringtone != null) {
            Logger.info("restMediaPlayer ringTone stop");
            ringtone.stop();
            ringtone = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                Logger.info("restMediaPlayer pause");
            }
            mediaPlayer.reset();
            Logger.info("restMediaPlayer reset");
        }
    }

    /**
     * Puts the audio system in communication mode for in-call tones through RemoteControlHelper
     * and MediaUtil, then logs the speaker and mode state; it does nothing until initManagers has
     * set audioManager.
     */
    private void setDisconnectAudioMode() {
        if (audioManager != null) {
            RemoteControlHelper.getInstance().setAudioMode(audioManager, AudioManager.MODE_IN_COMMUNICATION);

            MediaUtil.getInstance().setAudioRoute(AudioManager.MODE_IN_COMMUNICATION);
            Logger.info("setDisconnectAudioMode speakerOn:" + audioManager.isSpeakerphoneOn() + " mode:" + audioManager.getMode());
        }
    }

    /**
     * Reaches the private mLocalPlayer field of Ringtone by reflection to turn looping on; when
     * the field cannot be found or read, the error is only logged and the ringtone keeps its
     * default behaviour.
     */
    private void setRingtoneRepeat(Ringtone ringtone) {
        try {
            Field field = Ringtone.class.getDeclaredField("mLocalPlayer");
            field.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) field.get(ringtone);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);// 不然铃声只有一遍
            }
        } catch (Exception e) {
            Logger.error(e, "setRingtoneRepeat");
        }


    }

    /**
     * Plays one non-looping tone picked by type: 102 busy, 104 poor network, any other value above
     * 11 call waiting; for example startPlay(103) plays call_waiting.
     */
    private void startPlayerSound(int type) {
        Logger.info("startPlayerSound");
        // resetMediaPlayer also stops a sounding ringtone, so a tone request replaces ringing.
        resetMediaPlayer();
        playType = type;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            int id;
            if (type == 102) {//忙音
                id = R.raw.busy;
            } else if (type == 104) {//当前网络不佳提示音
                id = R.raw.du;
            } else {//呼叫等待的提示音
                id = R.raw.call_waiting;
            }

            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + id));

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            // prepare is synchronous, so the resource is fully ready before routing and start.
            mediaPlayer.prepare();

            Logger.info("startPlayerSound mediaPlayer:" + mediaPlayer);
            if (mediaPlayer != null) {
                setDisconnectAudioMode();

                mediaPlayer.setLooping(false);
                Logger.info("currMode:" + audioManager.getMode());
                if (CallManager.getInstance().isHandsetRoute()) {
                    MediaUtil.getInstance().setScoState(AudioManager.SCO_AUDIO_STATE_ERROR);
                    MediaUtil.getInstance().routeToBluetooth(context);
                } else if (CallManager.getInstance().isSpeakerRoute()) {
                    MediaUtil.getInstance().routeToSpeaker(context);
                } else {
                    MediaUtil.getInstance().routeToWiredOrEarpiece(context);
                }
                // Blocks the calling thread for 300 ms between routing and start.
                Thread.sleep(300);
                mediaPlayer.start();
                Logger.info("开始播放通话中音乐:" + type);
                mediaPlayer.setOnCompletionListener(mp -> onPlayerCompletion(type, mp));
                mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
            } else {
                closeCall();
            }
        } catch (Exception e) {
            // A failure here runs closeCall on the calling thread, which can block it for up to 10
            // seconds.
            AppEnvironment.handleCrash(e, "startPlayerSound");
            closeCall();
        }
    }

    /**
     * The audio mode is switched to ringtone before the URI is resolved, so it stays set even when
     * no URI is found and nothing plays.
     */
    private void startRingSound() {
        Logger.info("startRingSound");
        resetMediaPlayer();
        RemoteControlHelper.getInstance().setAudioMode(audioManager, AudioManager.MODE_RINGTONE);

        MediaUtil.getInstance().setAudioRoute(AudioManager.MODE_RINGTONE);
        // An empty preference falls back to the system default ringtone; when that is also null
        // the method returns without sound.
        String uriString = PreferenceUtils.getString("ringtone", "");

        Uri uri;
        if (TextUtils.isEmpty(uriString)) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        } else {
            uri = Uri.parse(uriString);
        }
        if (uri == null) {
            return;
        }
        // resetMediaPlayer above has just cleared ringtone, so this branch builds a fresh Ringtone
        // on every call.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, uri);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build();
            if (ringtone != null) ringtone.setAudioAttributes(audioAttributes);
        }
        if (ringtone != null) {
            ringtone.play();
            // Looping is turned on after play, on the ringtone's inner player.
            setRingtoneRepeat(ringtone);
            if (CallManager.getInstance().isHandsetRoute()) {
                // 先播放铃声，再切换路由
                MediaUtil.getInstance().routeToBluetooth(context);
            }
            Logger.info("startRingSound play mode:%d,volume:%d", audioManager.getMode(), audioManager.getStreamVolume(AudioManager.STREAM_RING));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind refreshes context and audioManager and hands out a new stub; all stubs share
        // the service's fields and the static playType.
        initManagers();
        return new IMusic.Stub() {
            @Override
            public boolean isRegisterCallback() {
                Logger.info("isRegisterCallback");
                // True once a callback is registered, until it is unregistered or its process
                // dies.
                return callbackList.getRegisteredCallbackCount() > 0;
            }

            @Override
            public void startPlay(int playType) {
                // Inside this method playType is the argument; the shared state must be read as
                // MusicService.playType.
                Logger.info("startPlay playType:%d,sPlayType:%d (-1,默认 101,响铃 102,嘟嘟声,104 当前网络不佳)", playType, MusicService.playType);
                // A 101 while already ringing is ignored, as are negative values.
                if (101 == playType && MusicService.playType != 101) {
                    startRinging();
                } else if (playType > 11 && playType != 101) {
                    startPlayerSound(playType);
                } else if (playType > -1 && playType < 12) {// 播放dtmf按键音
                    playDtmf(context, playType);
                }
            }

            @Override
            public void unregisterCallback(ICallback callback) {
                if (callback != null) {
                    callbackList.unregister(callback);
                }
            }

            @Override
            public void registerCallback(ICallback callback) {
                // Only the first callback is kept; a second registration is ignored until the
                // first is unregistered or its process dies.
                if (callback != null && callbackList.getRegisteredCallbackCount() == 0) {
                    callbackList.register(callback);
                }
            }

            @Override
            public void stopPlay() {
                // Vibration is stopped on every call, even when playType is already -1.
                stopVibrator();
                Logger.info("stopPlay sPlayType=%d (-1,默认 101,响铃 102,嘟嘟声)", MusicService.playType);
                if (MusicService.playType != -1) {
                    // playType here is the static field, since stopPlay has no parameter of that
                    // name; DTMF tones are not stopped here, as they never set playType.
                    playType = -1;
                    resetMediaPlayer();
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Releases the player and ringtone, the DTMF pool and vibration, then kill unregisters
        // every client callback.
        releaseMediaPlayer();
        releaseSoundPool();
        stopVibrator();
        callbackList.kill();
        super.onDestroy();
    }
}
