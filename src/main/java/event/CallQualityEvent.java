package event;

import com.jaltalin.linkus.model.CallQualityModel;

/**
 * Posted with the current call's quality figures (round trip, jitter, loss).
 */
public class CallQualityEvent {
    private final CallQualityModel model;

    public CallQualityEvent(CallQualityModel model) {
        this.model = model;
    }

    public CallQualityModel getModel() {
        return model;
    }
}
