package event;

/**
 * Posted with the number of unread voicemails.
 */
public class VoiceMailUnreadEvent {
    private final int unreadCount;

    public VoiceMailUnreadEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
