package app.audio;

import com.jaltalin.linkus.App;

import app.blur.MediaUtil;

/**
 * The call screen's view of the audio outputs: whether a headset is attached (so the user picks a
 * route rather than toggling the speaker), and re-applying the call's route when another call
 * comes to the front.
 */
public class AudioRouteManager {
    private static final AudioRouteManager INSTANCE = new AudioRouteManager();

    private AudioRouteManager() {
    }

    public static AudioRouteManager getInstance() {
        return INSTANCE;
    }

    /** A bluetooth headset, or a wired / USB headset, is connected. */
    public boolean hasExternalAudioDevice() {
        MediaUtil mediaUtil = MediaUtil.getInstance();
        return mediaUtil.isBluetoothHeadsetConnected()
                || mediaUtil.hasWiredOrUsbHeadset(App.getInstance().getAppContext());
    }

    /**
     * @param route  0 earpiece, 1 speaker, 2 bluetooth, 3 wired headset
     * @param number the number of the call now in front
     */
    public void updateAudioRoute(int route, String number) {
        MediaUtil.getInstance().setRoute(route, number);
    }
}
