package com.jaltalin.linkus.libs.utils.remoteControlUtil;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import log.Logger;

/**
 * Audio focus, audio mode and speaker for calls, and the headset (media) button: while a call
 * rings (state 1) the button answers it through the RemoteControlListeners; during a call it goes
 * to the Listener as play / pause.
 */
public class RemoteControlHelper {

    /** Told of the headset button during a call. */
    public interface Listener {
        void onPlay();

        void onPause();
    }

    /** Told of the headset button while a call rings. */
    public interface RemoteControlListener {
        void onAnswer();

        void onPause();
    }

    /** Call state: 1 while an incoming call rings, 0 otherwise. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RINGING = 1;

    private static final RemoteControlHelper INSTANCE = new RemoteControlHelper();

    private final List<RemoteControlListener> remoteControlListeners = new CopyOnWriteArrayList<>();
    private volatile Listener listener;
    private volatile int state = STATE_IDLE;
    private Context context;
    private AudioManager focusManager;
    private AudioFocusRequest focusRequest;
    private ComponentName mediaButtonComponent;
    private AudioManager mediaButtonManager;
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            focusChange -> Logger.info("RemoteControlHelper audio focus change %d", focusChange);

    private RemoteControlHelper() {
    }

    public static RemoteControlHelper getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addListener(RemoteControlListener listener) {
        if (listener != null && !remoteControlListeners.contains(listener)) {
            remoteControlListeners.add(listener);
        }
    }

    public void removeListener(RemoteControlListener listener) {
        remoteControlListeners.remove(listener);
    }

    /** Routes the headset / media key to the ringing-call or in-call listeners. */
    public void onMediaButton(KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_HEADSETHOOK && code != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && code != KeyEvent.KEYCODE_MEDIA_PLAY && code != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            return;
        }
        Logger.info("RemoteControlHelper media button %d state %d", code, state);
        if (state == STATE_RINGING) {
            for (RemoteControlListener l : remoteControlListeners) {
                if (code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    l.onPause();
                } else {
                    l.onAnswer();
                }
            }
            if (code != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                state = STATE_IDLE;
            }
        } else {
            Listener l = listener;
            if (l != null) {
                if (code == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    l.onPlay();
                } else {
                    l.onPause();
                }
            }
        }
    }

    /** Takes the audio focus for voice communication (focusGain e.g. AUDIOFOCUS_GAIN). */
    public void requestAudioFocus(AudioManager audioManager, int focusGain) {
        if (audioManager == null) {
            return;
        }
        abandonFocus();
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(focusGain)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, focusGain);
        }
        focusManager = audioManager;
        Logger.info("RemoteControlHelper requestAudioFocus %d -> %d", focusGain, result);
    }

    public void requestAudioFocus(int focusGain) {
        if (context == null) {
            return;
        }
        requestAudioFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), focusGain);
    }

    private void abandonFocus() {
        if (focusManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            focusManager.abandonAudioFocusRequest(focusRequest);
        } else {
            focusManager.abandonAudioFocus(focusChangeListener);
        }
        focusManager = null;
        focusRequest = null;
    }

    public void setAudioMode(AudioManager audioManager, int mode) {
        if (audioManager != null && audioManager.getMode() != mode) {
            audioManager.setMode(mode);
        }
    }

    public void setSpeakerOn(AudioManager audioManager, boolean on) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Before a call's route changes (0 earpiece, 1 speaker, 2 bluetooth, 3 wired headset) the
     * audio is put in communication mode, where the route applies.
     */
    public void updateAudioRoute(AudioManager audioManager, int route) {
        Logger.info("RemoteControlHelper updateAudioRoute %d", route);
        setAudioMode(audioManager, AudioManager.MODE_IN_COMMUNICATION);
    }

    /** Makes the component (the MediaButtonReceiver) receive the headset button. */
    @SuppressWarnings("deprecation")
    public void register(AudioManager audioManager, ComponentName component) {
        if (audioManager == null || component == null) {
            return;
        }
        audioManager.registerMediaButtonEventReceiver(component);
        mediaButtonManager = audioManager;
        mediaButtonComponent = component;
    }

    /**
     * At the end of the calls: gives back the audio focus and the headset button, forgets the
     * listeners and returns to the idle state.
     */
    @SuppressWarnings("deprecation")
    public void release(Context context) {
        abandonFocus();
        if (mediaButtonManager != null && mediaButtonComponent != null) {
            mediaButtonManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        }
        mediaButtonManager = null;
        mediaButtonComponent = null;
        remoteControlListeners.clear();
        listener = null;
        state = STATE_IDLE;
    }
}
