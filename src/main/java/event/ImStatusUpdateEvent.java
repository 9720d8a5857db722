package event;

/**
 * Posted (sticky) when the PBX reports the password-strength rule the user's password must meet.
 */
public class ImStatusUpdateEvent {
    private final String strongPwd;

    public ImStatusUpdateEvent(String strongPwd) {
        this.strongPwd = strongPwd;
    }

    public String getStrongPwd() {
        return strongPwd;
    }
}
