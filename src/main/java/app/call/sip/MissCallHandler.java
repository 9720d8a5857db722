/*
 * Handles a missed or ended-before-answer call. It tears down the matching entries in the shared
 * call list, deletes or writes a "noanswer" call log record, and shows a missed-call notification
 * when the app is in the background. The helpers read and update LinkedIdCache entries.
 * shouldShowMissCall also marks an entry as notified, so a second handle for the same id does not
 * notify again. Throughout handle, callName is the key passed to the cache, to the call list match
 * and to the call log.
 */
package app.call.sip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import event.CallStateChangedEvent;

import app.login.CallManager;
import app.login.CallLogManager;
import app.login.LinkedIdCache;
import call.model.CallSessionModel;
import app.push.NotificationBuilder;
import app.blur.MediaUtil;
import app.directory.ExtensionManager;
import app.support.AppManager;

import log.Logger;

public class MissCallHandler implements CallStateHandler<CallSessionModel> {

    /**
     * Returns true only when a cached entry exists for the id and timestamp, its state is not 2,
     * and callstate is exactly "yes". A missing entry always keeps the record.
     */
    private static boolean isCdrDeletable(String linkedId, long startTimestamp, String callstate) {
        LinkedIdModel linkedIdModel = LinkedIdCache.getInstance().findByLinkedIdAndTimestamp(linkedId, startTimestamp);
        Logger.log("isDeleteCdr linkedIdModel:%s", JSON.toJSONString(linkedIdModel));
        if (linkedIdModel != null && 2 != linkedIdModel.getState()) {
            return "yes".equals(callstate); //这个通话未接 删除cdr
        }
        return false;
    }

    /**
     * Matches a call by linked id. A stored start timestamp of 0 acts as a wildcard; otherwise the
     * timestamps must be equal. A call with no linked id never matches.
     */
    private static boolean isFinishCall(InCallModel inCallModel, String linkedId, long startTimestamp) {
        Logger.log("isFinishCall " + inCallModel + ";linkedId=" + linkedId + ";startTimeStamp=" + startTimestamp);
        return !TextUtils.isEmpty(inCallModel.getLinkedId()) &&
                inCallModel.getLinkedId().equals(linkedId) &&
                (inCallModel.getStartTimestamp() == 0 || (inCallModel.getStartTimestamp() > 0 && inCallModel.getStartTimestamp() == startTimestamp));
    }

    /**
     * An empty id always shows the notification. Otherwise the notification shows when there is no
     * cache entry, or when the entry's notification status and state are both 0. A shown entry is
     * saved with status 1, so later checks return false.
     */
    private static boolean shouldShowMissCall(String linkedId) {
        boolean isShowNotification;
        if (TextUtils.isEmpty(linkedId)) {
            isShowNotification = true;
        } else {
            LinkedIdModel model = LinkedIdCache.getInstance().findByLinkedId(linkedId);
            isShowNotification = (model == null || (model.getNoticationStatus() == 0 && model.getState() == 0));
            Logger.log("isShowMissCall isShowNotification=%b", isShowNotification);
            if (isShowNotification && model != null) { //改为已推送状态
                model.setNoticationStatus(1);
                LinkedIdCache.getInstance().updateLinkedId(model);
            }
        }
        return isShowNotification;
    }

    @Override
    public void handle(CallSessionModel state) {
        String linkedId  = state.getLinkedId();
        String callName  = state.getCallName();
        long startTimestamp = state.getStartTimestamp();
        Context context       = state.getContext();
        String trunkName = state.getTrunkName();
        int callId        = state.getCallId();
        int ringTimeout  = state.getRingTimeout();

        // Call teardown and call log work run only for a real linked id that is not "Conference"
        // and a non-empty callName.
        if (!TextUtils.isEmpty(linkedId) && !"Conference".equals(linkedId) && !TextUtils.isEmpty(callName)) {
            boolean isDuplicateCall = LinkedIdCache.getInstance().isDuplicate(callName, startTimestamp);
            if (isDuplicateCall) {
                LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                if (CollectionUtils.isNotEmpty(callList)) {
                    // The loop walks a copy of the list because removeCall below removes entries
                    // from the live list.
                    for (InCallModel call : new LinkedList<>(callList)) {
                        if (isFinishCall(call, callName, startTimestamp)) {
                            // A non-negative id is a real SIP call: one in state 5 is hung up and
                            // any other is refused as busy. A negative id is a push placeholder
                            // created with -1, which has no SIP call to end, so it is removed
                            // locally, the change is broadcast, ringing stops and the call screen
                            // closes.
                            if (call.getCallId() > -1) {
                                if (call.getCallState() == 5)
                                    CallManager.getInstance().hangUpCall(call.getCallId(), context);
                                else
                                    CallManager.getInstance().answerBusyForException(call.getCallId(), context);
                            } else {
                                CallManager.getInstance().removeCall(call.getCallId(), callList);
                                EventBus.getDefault().post(new CallStateChangedEvent(200, call.getCallState(), call.getCallId(), call.isCallOut(), call.getCallNumber()));
                                MediaUtil.getInstance().stopPlay();
                                CallManager.getInstance().closeCallActivity();
                            }
                            if(CallManager.getInstance().isCallKitActive()){
                                // CallKit is told about the disconnect under the same key it was
                                // given at creation: the number for a plain call, the conference
                                // admin for a conference.
                                String callerName = TextUtils.isEmpty(call.getConfId()) ? call.getCallNumber() : call.getConfAdmin();
                                CallKitManager.instance.setCallDisconnectCause(callerName, 0);
                            }
                        }
                    }
                }
            }
            //cdr删除处理
            if (isCdrDeletable(callName, startTimestamp, trunkName)) {
                String idByLinkedId = CallLogManager.getInstance().getIdByLinkedId(callName);
                CallLogManager.getInstance().deleteCallLogs(idByLinkedId);
            } else {
                // The part of callName before the first dot is read as a number, for example
                // "123.45" becomes 123. A non-numeric prefix makes Long.decode throw.
                String yyyyMMdd = callName.split("\\.")[0];
                long timestamp = Long.decode(yyyyMMdd);

                ///保存coll log
                String currentExtNumber = ExtensionManager.getInstance().getLoginUserName();
                // A call log record is written only while an extension is logged in.
                if (!TextUtils.isEmpty(currentExtNumber)) {
                    CdrModel cdrModel = CallLogManager.getInstance().insertCdr(callName, currentExtNumber, linkedId, "0", "noanswer", String.valueOf(timestamp), "server", "no", "");
                    if (cdrModel != null) {
                        CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                    }
                }
            }
        }

        // The notification path runs only when the app is not in the foreground or the screen is
        // locked.
        if (!SystemUtils.isAppOnForeground(context, App.getInstance().isPushEnabled()) || SystemUtils.isScreenLocked(context)) {
            if ("Conference".equals(linkedId)) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("MissCallState pushDontPop=%d", ringTimeout);
            // A ringTimeout of 1 suppresses the notification. Because of the short-circuit,
            // shouldShowMissCall, which marks the entry as notified, runs only when ringTimeout is
            // not 1.
            if (ringTimeout != 1 && shouldShowMissCall(callName)) {
                if (AppManager.isPassThroughPush()) {
                    Logger.log("MissCallState missCallNotification");
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // The cast keeps only the low 32 bits of the start timestamp.
                    new NotificationBuilder().showMissedCall(context, "Missed Call", linkedId, callId, (int) startTimestamp);
                }
            }
        }
        if (!TextUtils.isEmpty(callName)) {
            // A call id of 0 marks the call log entry for this key as not answered.
            if (callId == 0) {
                CallLogManager.getInstance().markNoAnswerByLinkedId(callName);
            }
        }

        if (state.isFlag()) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "Missed Call");
            context.startActivity(intent);
        }
    }
}
