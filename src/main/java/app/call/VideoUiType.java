package app.call;

/**
 * Which call screen a call needs: none, voice, a connected video call, a ringing video call, or a
 * door-phone preview (connected or ringing).
 */
public enum VideoUiType {
    Null,
    Voice,
    Video,
    VideoRing,
    DoorPreview,
    DoorPreviewRing
}
