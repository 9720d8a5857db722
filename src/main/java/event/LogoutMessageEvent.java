package event;

/**
 * Posted (sticky) when the user was logged out, with the reason to show on the login screen.
 */
public class LogoutMessageEvent {
    private final String message;

    public LogoutMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
