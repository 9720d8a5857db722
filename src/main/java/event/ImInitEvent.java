package event;

/**
 * Posted once the IM SDK has been initialised.
 */
public class ImInitEvent {
}
