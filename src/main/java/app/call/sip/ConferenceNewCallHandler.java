/*
 * Handles an incoming SIP conference invite in one of three ways: it answers busy, registers a new
 * ringing conference call, or fills in a conference placeholder that a push notification created
 * earlier. buildConference parses the conference info string and merges the result with any
 * locally stored conference. handle reads the shared call list from CallManager and the linked-id
 * cache from LinkedIdCache. Only an empty list, or a list holding just the "PushConference"
 * placeholder that PushConferenceHandler adds, lets the invite go further; any other list state
 * gets a busy reply.
 */
package app.call.sip;

import android.content.Context;
import android.os.Message;

import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.LinkedList;

import app.blur.MediaUtil;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.LinkedIdCache;
import call.model.ConferenceInfoModel;

import log.Logger;

public class ConferenceNewCallHandler implements CallStateHandler<ConferenceInfoModel> {
    /**
     * Builds a ConferenceModel from the invite. Admin comes from the value of the first
     * "&"-separated segment and the name from the third; the second segment is ignored. For
     * example, "a=100&b=x&c=Sales" gives admin "100" and name "Sales". If the info has no "&",
     * neither field is set, and a segment with nothing after "=" is also skipped. The member
     * string is then handed to ConferenceManager to set up member status.
     */
    private ConferenceModel buildConference(ConferenceInfoModel conferenceInfoModel) {
        ConferenceModel conferenceModel = new ConferenceModel();
        conferenceModel.setConferenceId(conferenceInfoModel.getConfId());
        String conferenceInfo = conferenceInfoModel.getConfInfo();
        String members = conferenceInfoModel.getMemberStr();
        if (conferenceInfo.contains("&")) {
            String[] streamTmp = conferenceInfo.split("&");
            for (int i = 0; i < streamTmp.length; i++) {
                if (streamTmp[i].contains("=")) {
                    String[] info = streamTmp[i].split("=");
                    // Position decides the field: index 0 is the admin and index 2 is the name,
                    // whatever the key before "=" says.
                    if (i == 0) {
                        if (info.length > 1) {
                            conferenceModel.setAdmin(info[1]);
                        }
                    } else if (i == 2) {
                        if (info.length > 1) {
                            conferenceModel.setName(info[1]);
                        }
                    }
                }
            }
        }

        Logger.log("ConferenceNewCallState  conferenceName==%s, confid==%s,  members==%s, admin==%s ", conferenceModel.getName(), conferenceInfoModel.getConfId(), members, conferenceModel.getAdmin());
        ConferenceManager.getInstance().initMemberStatus(conferenceModel, members);
        return conferenceModel;
    }

    @Override
    public void handle(ConferenceInfoModel state) {
        Logger.log("ConferenceNewCallState %s", state.toString());
        LinkedList<InCallModel> linkedList = CallManager.getInstance().getCallList();
        int  callId            = state.getCallId();
        Context context         = state.getContext();
        int  autoAnswer        = state.getAutoAnswer();
        String callName          = state.getCallName();
        String callNumber        = state.getCallNumber();
        String trunkName        = state.getTrunkName();
        String linkedId        = state.getLinkedId();
        int  callType        = state.getCallType();
        long startTimestamp  = state.getStartTimestamp();
        String confId    = state.getConfId();

        // The duplicate check runs before any branch, but only the placeholder branch uses its
        // result.
        boolean isDuplicate = LinkedIdCache.getInstance().isDuplicate(linkedId, startTimestamp);

        // When no audio route is available, the invite is refused as busy before the call list is
        // touched.
        if(CallManager.getInstance().isAudioRouteUnavailable()){
            CallManager.getInstance().answerBusy(callId, context);
        }else {
            // An empty call list means this invite is a fresh conference with nothing to merge
            // into.
            if (linkedList.size() == 0) {
                // Ringing and the SDK handler message are started only when the call is not
                // auto-answered.
                if (autoAnswer != 1) {
                    MediaUtil.getInstance().startPlay(101);
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = context;
                    AppSdk.handler.sendMessage(msg);
                }
                ConferenceModel conference = buildConference(state);
                // A stored conference with the same id keeps its local id, update time and admin;
                // these override the admin just parsed from the info string.
                ConferenceModel conferenceModel = ConferenceManager.getInstance().getConference(confId);
                if (conferenceModel != null){
                    conference.setId(conferenceModel.getId());
                    conference.setUpdateTime(conferenceModel.getUpdateTime());
                    conference.setAdmin(conferenceModel.getAdmin());
                }
                if(autoAnswer == 1){
                    conference.setInMeeting(1);
                }
                // The call is built with the admin after the local merge, so the call list and the
                // saved conference show the same admin.
                InCallModel inCallModel = new InCallModel(callId, confId, callName, callNumber, trunkName, conference.getAdmin());
                inCallModel.setCallState(3);
                inCallModel.setIncomeTime(System.currentTimeMillis());
                inCallModel.setLinkedId(linkedId);
                inCallModel.setCallType(callType);
                inCallModel.setStartTimestamp(startTimestamp);
                // The call is added to the list before the conference is saved, so code reached
                // from the save or the refresh below already sees it.
                linkedList.add(inCallModel);
                ConferenceManager.getInstance().mergeAndSaveConference(conference);
                if (autoAnswer != 1) {
                    if(CallManager.getInstance().isCallKitActive()){
                        CallKitManager.instance.addIncomingCall(conference.getAdmin());
                    }
                    Logger.log("会议室来电");
                    CallManager.getInstance().launchIncomingCall(context);
                } else {
                    Logger.log("会议室来电 自动接听");
                    ConferenceManager.getInstance().refreshConferenceInfo("no");
                }
            } else if (linkedList.size() == 1 && isDuplicate && "PushConference".equals(linkedList.getFirst().getConfId())) {
                LinkedIdModel model = LinkedIdCache.getInstance().findByLinkedIdAndTimestamp(linkedId, startTimestamp);
                // 防止Conference推送先到invite晚到问题处理
                if (model.getState() != 2 && model.getState() != 3) {
                    Logger.log("Conference推送先到invite晚到的处理");

                    ConferenceModel conference = buildConference(state);
                    ConferenceModel localConference = ConferenceManager.getInstance().getConference(confId);
                    if (localConference != null){
                        conference.setId(localConference.getId());
                        conference.setUpdateTime(localConference.getUpdateTime());
                        conference.setAdmin(localConference.getAdmin());
                    }

                    // The placeholder entry is updated in place instead of adding a second call,
                    // so the list still holds one call.
                    InCallModel inCallModel = CallManager.getInstance().getCallList().getFirst();
                    inCallModel.setConfId(confId);
                    inCallModel.setCallId(callId);
                    inCallModel.setCallName(callName);
                    inCallModel.setCallNumber(callNumber);
                    inCallModel.setTrunk(trunkName);
                    inCallModel.setConfAdmin(conference.getAdmin());
                    inCallModel.setCallState(3);
                    inCallModel.setIncomeTime(System.currentTimeMillis());
                    inCallModel.setLinkedId(linkedId);
                    inCallModel.setCallType(callType);
                    inCallModel.setStartTimestamp(startTimestamp);
                    ConferenceManager.getInstance().mergeAndSaveConference(conference);

                    Logger.log("call state=" + model.getState());
                    // A cached state of 1 answers the SIP call right away and marks the current
                    // conference as in a meeting; every other state only shows the incoming
                    // screen.
                    if (model.getState() == 1) {
                        Logger.log("invite Conference 自动接听");
                        CallManager.getInstance().answerCall(callId, 0);
                        ConferenceManager.getInstance().getCurrentConference().setInMeeting(1);
                        ConferenceManager.getInstance().refreshConferenceInfo("no");
                    } else {
                        Logger.log("invite Conference 不做处理");
                    }
                    CallManager.getInstance().launchIncomingCall(context);
                } else {
                    Logger.log("Conference已被拒接或者挂断，不做处理");
                }
            } else {
                // Any other call-list state means another call is in progress, so the conference
                // invite is refused as busy.
                CallManager.getInstance().answerBusy(callId, context);
            }
        }
    }
}
