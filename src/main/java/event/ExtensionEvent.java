package event;

/**
 * A PBX extension notice with a type and a JSON content. Voicemail speech-to-text notices
 * (VoiceMailSttEvent) are of this kind: type 0 the STT switch changed, 1 a transcription result.
 */
public class ExtensionEvent {
    private final int type;
    private final String content;

    public ExtensionEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
