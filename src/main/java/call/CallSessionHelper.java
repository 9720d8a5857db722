package call;

import android.content.Context;
import android.media.AudioManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;

import app.blur.MediaUtil;
import log.Logger;

/**
 * Readies the call session when a call or conference starts ringing or is placed: the headset /
 * media button is (re)claimed for the app, so a press answers or controls this call, and headset
 * and Bluetooth changes are followed until CallManager.finishAllCalls lets them go.
 */
public class CallSessionHelper {
    private static final CallSessionHelper INSTANCE = new CallSessionHelper();

    private CallSessionHelper() {
    }

    public static CallSessionHelper getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Logger.info("CallSessionHelper refresh");
        AudioManager audioManager = (AudioManager) App.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
        RemoteControlHelper.getInstance().register(audioManager, MediaUtil.getInstance().getRemoteControlComponent());
        MediaUtil.getInstance().registerAudioChangeReceiver();
    }
}
