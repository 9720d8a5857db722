package event;

/**
 * Posted to show or hide the dial pad.
 */
public class ToggleDialPadEvent {
}
