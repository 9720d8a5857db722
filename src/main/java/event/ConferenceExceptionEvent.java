package event;

import com.jaltalin.linkus.model.ConferenceModel;

/**
 * Posted (sticky) when a conference ended abnormally, with the conference.
 */
public class ConferenceExceptionEvent {
    private final ConferenceModel model;

    public ConferenceExceptionEvent(ConferenceModel model) {
        this.model = model;
    }

    public ConferenceModel getModel() {
        return model;
    }
}
