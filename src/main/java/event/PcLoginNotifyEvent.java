package event;

/**
 * Posted when the account's login on a PC (desktop client) or the login mode changed.
 */
public class PcLoginNotifyEvent {
}
