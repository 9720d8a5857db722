package event;

/**
 * Posted when the organization tree has been synced or changed.
 */
public class OrganizationChangeEvent {
}
