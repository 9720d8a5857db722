package event;

/**
 * Posted when the multi-select picks change, so every list showing check boxes redraws them.
 */
public class MultiSelectEvent {
}
