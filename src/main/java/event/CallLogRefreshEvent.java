package event;

/**
 * Posted after a recording or voicemail was changed or read, so the call-log side reloads.
 */
public class CallLogRefreshEvent {
}
