package activityresult;

import android.content.Context;

import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.model.InCallModel;

import app.login.CallManager;
import log.Logger;

/**
 * Answers or rejects a ringing call, from the ring screen or from the system's call UI. A call id
 * of -1 is a call known only from a push, not yet offered by the SDK: it is answered or ended
 * locally as the first call of the list.
 */
public class ActivityResultEventImpl implements ActivityResultEvent {

    /**
     * @param confId the conference id, empty for an ordinary call
     * @param number the caller's number, or the conference admin for a conference call; the
     *               system's call UI knows the call by it
     */
    @Override
    public void answer(int callId, String confId, String number) {
        Logger.info("ActivityResultEventImpl answer callId=%d confId=%s number=%s", callId, confId, number);
        CallManager callManager = CallManager.getInstance();
        if (callManager.isCallKitActive()) {
            CallKitManager.instance.setCallActive(number);
        }
        if (callId == -1) {
            callManager.answerFirstCall();
            return;
        }
        InCallModel call = callManager.getCallModel(callId);
        if (call != null) {
            callManager.answerCall(callId, call.getVideoStatus());
        }
    }

    @Override
    public void reject(Context context, int callId, String number) {
        Logger.info("ActivityResultEventImpl reject callId=%d number=%s", callId, number);
        CallManager callManager = CallManager.getInstance();
        if (callManager.isCallKitActive()) {
            CallKitManager.instance.setCallDisconnectCause(number, 0);
        }
        if (callId == -1) {
            callManager.hangUpFirstCall(context, false);
        } else {
            callManager.hangUpCall(callId, context);
        }
    }
}
