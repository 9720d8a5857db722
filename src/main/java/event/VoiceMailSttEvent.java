package event;

/**
 * Posted for voicemail speech-to-text: type 0 the STT switch changed, 1 a transcription result;
 * the content is the PBX's JSON. Subscribers receive it as an ExtensionEvent.
 */
public class VoiceMailSttEvent extends ExtensionEvent {

    public VoiceMailSttEvent(int type, String content) {
        super(type, content);
    }
}
