// Stand-in for the device's audio routes: Robolectric's host has no communication devices; a phone has its
// earpiece and loudspeaker, and the earpiece carries a call until the app routes it elsewhere.
package stubs.host;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.Arrays;
import java.util.List;

@Implements(AudioManager.class)
public class ShadowHostAudioManager extends ShadowAudioManager {

    private boolean hasBuiltIns;

    private void builtIns() {
        if (!hasBuiltIns) {
            hasBuiltIns = true;
            AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
            AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
            setAvailableCommunicationDevices(Arrays.asList(earpiece, speaker));
            super.setCommunicationDevice(earpiece);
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
        AudioDeviceInfo device = super.getCommunicationDevice();
        // Cleared, the route falls back to the earpiece, as a phone's does.
        return device != null ? device : super.getAvailableCommunicationDevices().get(0);
    }

    @Implementation
    @Override
    protected boolean setCommunicationDevice(AudioDeviceInfo device) {
        builtIns();
        return super.setCommunicationDevice(device);
    }
}
