/*
 * Turns an incoming-call push into a ringing placeholder call before any SIP invite arrives. A new
 * push starts the ringtone and CallKit, adds an InCallModel with call id -1 to the shared call
 * list, writes a "noanswer" call log record and opens the call screen. It may also auto-answer. A
 * repeated push only reopens the call screen or the welcome screen.
 */
package app.call.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;

import call.model.ChannelModel;
import call.model.DisplayItem;
import app.login.CallManager;
import app.login.CallLogManager;
import app.login.LinkedIdCache;
import app.config.general.GeneralConfigManager;
import app.directory.ExtensionManager;
import app.blur.MediaUtil;
import app.support.AppManager;

import log.Logger;

public class PushCallHandler implements CallStateHandler<ChannelModel> {
    @Override
    public void handle(ChannelModel state) {
        Context context  = state.getContext();
        String linkedId  = state.getExtNumber();
        int ringTimeout  = state.getRingTimeout();
        String channelId = state.getChannelId();
        String channelName = state.getChannelName();
        String presenceInfo = state.getPresenceInfo();
        int callType  = state.getCallType();
        // Call type 3 keeps the timestamp at 0, so those pushes are cached and checked for
        // duplicates with 0.
        long timestamp = 0;
        if (callType != 3) {
            timestamp = state.getTimestamp();
        }
        int videoStatus  = state.getDirection();

        String previewStatus = state.getLabel();
        // The numeric prefix of the linked id before the first dot becomes the call log time; a
        // non-numeric prefix makes Long.decode throw before anything else runs.
        String yyyyMMdd = linkedId.split("\\.")[0];
        long longTime = Long.decode(yyyyMMdd);


        boolean isDuplicateCall = LinkedIdCache.getInstance().isDuplicate(linkedId, timestamp);
        Logger.log("push来电处理 isDuplicate=%b,ringTimeout时间=%d", isDuplicateCall, ringTimeout);
        if (!isDuplicateCall) {
            // A new push is silently dropped while there is no audio route or a call already
            // exists; there is no SIP call id yet to send a busy reply on.
            if(CallManager.getInstance().isAudioRouteUnavailable() || CallManager.getInstance().hasCalls()){
                return;
            }
            MediaUtil.getInstance().checkMicAvailable();
            if(CallManager.getInstance().isCallKitActive()){
                CallKitManager.instance.addIncomingCall(channelName);
            }
            MediaUtil.getInstance().startPlay(101);
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = context;
            AppSdk.handler.sendMessage(msg);

            // Call id -1 marks this as a placeholder with no SIP call. MissCallHandler removes
            // such entries locally instead of hanging them up.
            InCallModel callModel = new InCallModel(-1, channelName);
            DisplayItem displayItem = CallManager.getInstance().buildCallerInfo(channelId, channelName,false);
            // The caller's subtitle is preferred; presenceInfo is used only when the subtitle is
            // empty.
            String company = TextUtils.isEmpty(displayItem.getSubtitle()) ? presenceInfo : displayItem.getSubtitle();
            callModel.setCompany(company);
            callModel.setCallName(displayItem.getTitle());
            callModel.setObject(displayItem.getData());
            callModel.setCallState(3);
            callModel.setLinkedId(linkedId);
            callModel.setCallType(callType);
            callModel.setStartTimestamp(timestamp);
            callModel.setVideoStatus(videoStatus);
            callModel.setPreviewStatus(previewStatus);
            CallManager.getInstance().getCallList().add(callModel);
            ///保存coll log
            String currentExtNumber = ExtensionManager.getInstance().getLoginUserName();
            // The call log record needs both a channel name and a logged-in extension. Its id is
            // stored on the call so that later handling can find this record.
            if (!TextUtils.isEmpty(channelName)&&!TextUtils.isEmpty(currentExtNumber)){
                CdrModel cdrModel = CallLogManager.getInstance().insertCdr(linkedId, currentExtNumber, channelName, "0", "noanswer", longTime + "", "server", "no",channelId);
                if (cdrModel != null) {
                    CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                    callModel.setCdrId(cdrModel.getId()+"");
                }
            }
            boolean autoPickupCall = state.getState() == 2;
            // Auto-answer applies only to call type 3, only when this placeholder is the sole
            // call, only with auto answer turned on, and only when the call permissions check
            // passes.
            if (callType == 3 &&
                    CallManager.getInstance().getCallCount() == 1 &&
                    GeneralConfigManager.getInstance().isAutoAnswer()) {
                if(CallManager.getInstance().checkCallPermissions(videoStatus)){
                    callModel.setInBroadcast(true);
                    CallManager.getInstance().answerFirstCall();
                }
            }
            CallManager.getInstance().jumpToCallActivity(context, autoPickupCall);
        } else {
            // For a repeated push, the call screen opens only if CallManager reports an existing
            // call for this state and id. Otherwise, without pass-through push, the app is brought
            // up at WelcomeActivity; with pass-through push, nothing happens.
            if (CallManager.getInstance().isExistingLinkedCall(state.getState(), state.getExtNumber())) {
                CallManager.getInstance().jumpToCallActivity(context, true);
                Logger.log("push来电处理 isDuplicate=true,跳转");
            } else if (!AppManager.isPassThroughPush()) {
                Logger.log("push来电处理 isDuplicate=true,不跳转");
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }

    }
}
