package event;

/**
 * Posted (sticky) when an outgoing call is being placed, so the dial pad clears its number.
 */
public class CallStartingEvent {
}
