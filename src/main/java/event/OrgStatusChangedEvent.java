package event;

/**
 * Posted when the PBX switches the organization view on or off.
 */
public class OrgStatusChangedEvent {
}
