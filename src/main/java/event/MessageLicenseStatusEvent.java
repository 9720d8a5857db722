package event;

/**
 * Posted when the PBX messaging licence status changed.
 */
public class MessageLicenseStatusEvent {
}
