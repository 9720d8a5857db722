package app.call;

/**
 * Video state of a call, stored on InCallModel as its ordinal: a voice call, a video call that is
 * still ringing, an answered video call. Callers compare ordinals, so the order matters: anything
 * above Voice involves video, anything above VideoRing is a connected video call.
 */
public enum VideoStatus {
    Voice,
    VideoRing,
    Video
}
