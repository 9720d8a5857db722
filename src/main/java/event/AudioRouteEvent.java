package event;

/**
 * Posted when the call's audio route changed.
 */
public class AudioRouteEvent {
}
