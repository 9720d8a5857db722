// Stand-in for a phone's audio devices: a phone always has its earpiece and loudspeaker to talk through,
// and with no device chosen for communication it talks through the earpiece; Robolectric's host has no
// device at all (getCommunicationDevice is null). Devices added by a test (a headset) are kept beside them.
package stubs.host;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.List;

@Implements(AudioManager.class)
public class ShadowPhoneAudioDevices extends ShadowAudioManager {
    private AudioDeviceInfo earpiece;

    private void builtIns() {
        if (earpiece == null) {
            earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
            addAvailableCommunicationDevice(earpiece, false);
            addAvailableCommunicationDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
        }
    }

    @Implementation
    @Override
    protected List<AudioDeviceInfo> getAvailableCommunicationDevices() {
        builtIns();
        return super.getAvailableCommunicationDevices();
    }

    @Implementation
    @Override
    protected AudioDeviceInfo getCommunicationDevice() {
        builtIns();
        AudioDeviceInfo chosen = super.getCommunicationDevice();
        return chosen != null ? chosen : earpiece;
    }
}
