package app.call;

/**
 * The shape of the current call list, as CallManager.getCurrentCallType works it out. The states
 * up to CallWaitingRing are the ones where no call of the list is connected yet for the screen's
 * buttons; InCallFragment compares ordinals against CallWaitingRing, so the order matters.
 */
public enum CallType {
    Null,
    Ring,
    Calling,
    CallWaitingRing,
    SingleCall,
    CallWaiting,
    MultiPartyCall,
    MultiPartyRing,
    CallTransfer,
    CallFlip,
    ThreeCall
}
