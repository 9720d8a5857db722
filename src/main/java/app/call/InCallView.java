package app.call;

import com.jaltalin.linkus.model.InCallModel;

import java.util.LinkedList;

/**
 * The call screen as its presenter sees it. The screen implements the on* callbacks, one per call
 * layout; the presenter asks for a layout with the show* methods, which pick the callback that
 * draws it.
 */
public interface InCallView {

    void onCallConnected(InCallModel model);

    void onCalling(InCallModel model);

    void onSingleCall(InCallModel model);

    void onSingleCallRing(InCallModel model);

    void onHoldCall(InCallModel model);

    void onCallWaiting(LinkedList<InCallModel> models);

    void onCallWaitingAccepted(LinkedList<InCallModel> models);

    void onCallWaitingRing(LinkedList<InCallModel> models);

    void onCallWaitingTransfer(LinkedList<InCallModel> models);

    void onMultiPartyCall(LinkedList<InCallModel> models);

    void onMultiPartyRing(LinkedList<InCallModel> models);

    void onTransferRing(LinkedList<InCallModel> models);

    void showLoading();

    void showRingFragment(InCallModel model);

    void updateCallState(InCallModel model);

    /** Redraws the action panel for the call that is now in front (mute, hold, record...). */
    default void showCurrentCall(InCallModel model) {
        updateCallState(model);
    }

    /** An incoming call still ringing: the ring screen takes over. */
    default void showRing(InCallModel model) {
        showRingFragment(model);
    }

    /** An outgoing voice call not yet answered. */
    default void showCallingVoice(InCallModel model) {
        onCalling(model);
    }

    /** An outgoing video call not yet answered; onCalling lays out the video views by the call. */
    default void showCallingVideo(InCallModel model) {
        onCalling(model);
    }

    default void showSingleVoice(InCallModel model) {
        onSingleCall(model);
    }

    default void showSingleVideo(InCallModel model) {
        onSingleCall(model);
    }

    /** A voice call with a second call waiting (both answered). */
    default void showSingleCalls(LinkedList<InCallModel> models) {
        onCallWaiting(models);
    }

    /** Two answered calls where the front one has video. */
    default void showMultiCalls(LinkedList<InCallModel> models) {
        onCallWaitingAccepted(models);
    }

    default void showCallWaitingRing(LinkedList<InCallModel> models) {
        onCallWaitingRing(models);
    }

    default void showMultiPartyCall(LinkedList<InCallModel> models) {
        onMultiPartyCall(models);
    }

    default void showMultiPartyRing(LinkedList<InCallModel> models) {
        onMultiPartyRing(models);
    }

    default void showCallTransfer(LinkedList<InCallModel> models) {
        onTransferRing(models);
    }

    /** The call is being flipped to another device of the user: it is shown held, with the device. */
    default void showCallFlip(InCallModel model) {
        onHoldCall(model);
    }

    /** Three calls: a waiting call on top of a transfer. */
    default void showThreeCall(LinkedList<InCallModel> models) {
        onCallWaitingTransfer(models);
    }

    /**
     * The call was asked to switch to video; the screen waits (with a progress dialog) until the
     * SwitchVideoEvent answer comes.
     */
    default void onCallSwitched() {
        showLoading();
    }
}
