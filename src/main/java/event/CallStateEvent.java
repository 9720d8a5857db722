package event;

/**
 * Posted when the app goes to the background while calls are in progress.
 */
public class CallStateEvent {
}
