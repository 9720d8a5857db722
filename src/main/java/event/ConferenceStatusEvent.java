package event;

/**
 * Posted when a conference member's status changed: 0 ringing, 1 joined, 2 left, 3 muted,
 * 4 unmuted, 5 missed call, 6 dropped.
 */
public class ConferenceStatusEvent {
    private final String conferenceId;
    private final String number;
    private final int status;

    public ConferenceStatusEvent(String conferenceId, String number, int status) {
        this.conferenceId = conferenceId;
        this.number = number;
        this.status = status;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
