/*
 * Wraps one self-managed Telecom call as a Connection. User actions (answer, reject, hold, unhold,
 * disconnect and abort) are logged and passed to a single ConnectionListener before the platform
 * default runs. CallKitConnectionService creates each instance, and ConnectionRegistry attaches
 * its listener when it stores the connection. disconnectWithCause is how the app side ends a call:
 * it marks the call disconnected, destroys it and then reports the removal through
 * onConnectionRemoved so the registry drops it. Callbacks that arrive before a listener is set are
 * only logged.
 */
package com.jaltalin.linkus.callkit;

import android.os.Build;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import androidx.annotation.RequiresApi;

import log.Logger;

@RequiresApi(api = Build.VERSION_CODES.O)
public class CallKitConnection extends Connection{

    private final CallDirection direction;
    private final String number;
    /**
     * ConnectionRegistry.addConnection sets this to its own shared listener. Each setListener call
     * replaces the previous listener rather than adding another one.
     */
    private ConnectionListener listener = null;


    public enum CallDirection {
        Incoming,
        Outgoing
    }

    public interface ConnectionListener {
        void onConnectionRemoved(CallKitConnection connection);

        void onHoldRequested();

        void onDisconnectRequested();

        void onUnholdRequested();

        void onRejectRequested();

        void onAbortRequested();

        void onAnswerRequested();
    }


    /**
     * Marks the connection self-managed, which matches the self-managed phone account that
     * PhoneAccountManager registers. Direction and number are final and fixed here.
     */
    public CallKitConnection(CallDirection direction, String number) {
        // self-managed
        setConnectionProperties(PROPERTY_SELF_MANAGED);
        this.direction = direction;
        this.number = number;
    }

    /**
     * The int is passed straight to the DisconnectCause constructor; for example, CallKitManager
     * turns an app result of 0 into 2 before it reaches here. Removal is reported last, after
     * destroy, so the registry forgets the call ID only once Telecom has the final state. Without
     * that callback the entry would stay in the registry, and a later call with the same ID would
     * be refused by the service's duplicate check.
     */
    public void disconnectWithCause(int cause) {
        DisconnectCause disconnectCause = new DisconnectCause(cause);
        setDisconnected(disconnectCause);
        destroy();
        if (listener != null) {
            listener.onConnectionRemoved(this);
        }
    }

    public void setListener (ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAbort() {
        Logger.info("callKit onAbort()");
        // The listener is told before super runs, so the app-side handling starts ahead of the
        // platform default; the other forwarding callbacks follow the same order.
        if (listener != null) {
            listener.onAbortRequested();
        }
        super.onAbort();
    }

    @Override
    public void onAnswer() {
        Logger.info("callKit onAnswer()");
        if (listener != null) {
            listener.onAnswerRequested();
        }
        super.onAnswer();
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        Logger.info("callKit onCallAudioStateChanged() route = %d", state.getRoute());
        super.onCallAudioStateChanged(state);
    }

    @Override
    public void onCallEvent(String event, Bundle extras) {
        super.onCallEvent(event, extras);
    }

    @Override
    public void onDisconnect() {
        Logger.info("callKit onDisconnect() number = %s", getCallerDisplayName());
        if (listener != null) {
            listener.onDisconnectRequested();
        }
        super.onDisconnect();
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        Logger.info("callKit onExtrasChanged()");
        super.onExtrasChanged(extras);
    }

    @Override
    public void onHold() {
        Logger.info("callKit onHold()");
        if (listener != null) {
            listener.onHoldRequested();
        }
        super.onHold();
    }

    @Override
    public void onPlayDtmfTone(char c) {
        super.onPlayDtmfTone(c);
    }

    @Override
    public void onPostDialContinue(boolean proceed) {
        super.onPostDialContinue(proceed);
    }

    @Override
    public void onPullExternalCall() {
        super.onPullExternalCall();
    }

    @Override
    public void onReject() {
        Logger.info("callKit onReject()");
        if (listener != null) {
            listener.onRejectRequested();
        }
        super.onReject();
    }

    @Override
    public void onSeparate() {
        super.onSeparate();
    }

    @Override
    public void onShowIncomingCallUi() {
        Logger.info("callKit onShowIncomingCallUi()");
        super.onShowIncomingCallUi();
    }

    @Override
    public void onStateChanged(int state) {
        Logger.info("callKit onStateChanged() state=" + Connection.stateToString(state));
        super.onStateChanged(state);
    }

    @Override
    public void onStopDtmfTone() {
        super.onStopDtmfTone();
    }

    @Override
    public void onUnhold() {
        Logger.info("callKit onUnHold()");
        if (listener != null) {
            listener.onUnholdRequested();
        }
        super.onUnhold();
    }

    /**
     * Only logs the video state and defers to the platform. Unlike onAnswer(), it does not notify
     * the listener.
     */
    @Override
    public void onAnswer(int videoState) {
        Logger.info("callKit onAnswer()" + videoState);
        super.onAnswer(videoState);
    }

    @Override
    public void onReject(String replyMessage) {
        // Logs the reply text and defers to the platform without notifying the listener; only
        // onReject() reaches the listener's reject path.
        Logger.info("callKit onReject()" + replyMessage);
        super.onReject(replyMessage);
    }
}
