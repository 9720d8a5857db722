package event;

/**
 * Posted when the home key is pressed during a call.
 */
public class HomeKeyEvent {
}
