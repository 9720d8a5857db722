package event;

/**
 * Posted (sticky) when a web conference asks the muted user to unmute.
 */
public class ConferenceMutePopEvent {
    private final String conferenceId;

    public ConferenceMutePopEvent(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
