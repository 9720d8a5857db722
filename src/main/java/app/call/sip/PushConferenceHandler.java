/*
 * Turns a conference push into a ringing placeholder call ahead of the SIP invite. A new push
 * starts ringing and CallKit, adds an InCallModel with call id -1 and confId "PushConference" to
 * the shared call list, and opens the call screen. ConferenceNewCallHandler later looks for that
 * confId to fill this entry in place. A repeated push only reopens the call screen or the welcome
 * screen.
 */
package app.call.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.InCallModel;

import call.model.PushNewConferenceModel;
import app.login.CallManager;
import app.login.LinkedIdCache;
import app.blur.MediaUtil;

import log.Logger;

public class PushConferenceHandler implements CallStateHandler<PushNewConferenceModel> {
    @Override
    public void handle(PushNewConferenceModel state) {
        Logger.log("PushNewConferenceState %s", state.toString());
        Context context   = state.getContext();
        String linkedId = state.getLinkedId();
        long timestamp = state.getStartTimestamp();
        int callType = state.getCallType();
        // The duplicate check always passes a timestamp of 0, whatever the push's start timestamp
        // is.
        boolean isDuplicateCall = LinkedIdCache.getInstance().isDuplicate(linkedId, 0);

        // This guard runs before the duplicate branch, so while a call exists or no audio route is
        // available, even a repeated push does nothing.
        if(CallManager.getInstance().isAudioRouteUnavailable() || CallManager.getInstance().hasCalls()){
            Logger.log("PushNewConferenceState isInSystemCall or isInCall");
            return;
        }

        if (!isDuplicateCall) {
            MediaUtil.getInstance().checkMicAvailable();
            if(CallManager.getInstance().isCallKitActive()){
                CallKitManager.instance.addIncomingCall(state.getAdmin());
            }
            MediaUtil.getInstance().startPlay(101);
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = context;
            AppSdk.handler.sendMessage(msg);
            InCallModel callModel = new InCallModel(-1, state.getAdmin());
            // "PushConference" is the marker ConferenceNewCallHandler checks before filling this
            // entry in place of adding a second call.
            callModel.setConfId("PushConference");
            callModel.setCallState(3);
            callModel.setLinkedId(linkedId);
            callModel.setCallType(callType);
            callModel.setStartTimestamp(timestamp);
            CallManager.getInstance().getCallList().add(callModel);
            CallManager.getInstance().jumpToCallActivity(context, true);
            Logger.log("PushNewConferenceState jump2CallActivity not Duplicate");
        } else {
            // The call screen reopens only if CallManager reports an existing call for this notify
            // type and linked id; otherwise the app is brought up at WelcomeActivity.
            if (CallManager.getInstance().isExistingLinkedCall(state.getNotifyType(), state.getLinkedId())) {
                CallManager.getInstance().jumpToCallActivity(context, true);
                Logger.log("PushNewConferenceState jump2CallActivity");
            } else {
                Logger.log("PushNewConferenceState is Duplicate");
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }
}
