package app.call.sip;

/**
 * Handles one kind of call notice from the SDK or from a push (an invite, a SIP status, a missed
 * call, a conference invite...), given as its model.
 */
public interface CallStateHandler<T> {
    void handle(T model);
}
