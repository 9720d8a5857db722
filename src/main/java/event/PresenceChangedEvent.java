package event;

/**
 * Posted when the logged-in user's own presence changed.
 */
public class PresenceChangedEvent {
}
