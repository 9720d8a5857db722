package event;

/**
 * Posted when the device's phone contacts changed; subscribers reload them.
 */
public class ContactChangedEvent {
}
