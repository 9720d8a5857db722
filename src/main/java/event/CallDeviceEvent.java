package event;

/**
 * Posted when the call's audio device (speaker, earpiece, headset, bluetooth) changed.
 */
public class CallDeviceEvent {
}
