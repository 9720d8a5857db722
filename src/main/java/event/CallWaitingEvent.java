package event;

/**
 * Posted when a second call arrives while one is in progress.
 */
public class CallWaitingEvent {
}
