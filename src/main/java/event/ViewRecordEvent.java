package event;

/**
 * Posted when the user's permission to view recordings changed.
 */
public class ViewRecordEvent {
}
