package event;

/**
 * Posted (sticky) with the scale the remote video is to be shown at.
 */
public class ScaleChangedEvent {
    private final Float scaleXY;

    public ScaleChangedEvent(Float scaleXY) {
        this.scaleXY = scaleXY;
    }

    public Float getScale() {
        return scaleXY;
    }

    public Float getScaleXY() {
        return scaleXY;
    }
}
