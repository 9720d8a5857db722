/*
 * Receives Honor pass-through messages whose data is a JSON object string, maps the same keys as
 * the Firebase receiver into a PushMessage tagged "honor", and hands it to PushMessageHandler. The
 * presence of cnv_id selects the shorter PushMessage constructor. New tokens are forwarded to
 * MessageChannelRegistry under "honor".
 */
package com.jaltalin.linkus.push.honor;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

import log.Logger;

import app.push.PushMessage;
import app.push.PushMessageHandler;
import app.push.MessageChannelRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用此服务须继承荣耀服务基类
 * HonorMessageService，并重写onMessageReceived来接收透传消息
 */
public class HonorPushService extends HonorMessageService {

    @Override
    public void onMessageReceived(HonorPushDataMsg pushMsg) {
        String data = pushMsg.getData();
        Logger.info("Honor onPushMsg==" + data);
        // Null or empty data is skipped without logging an error.
        if (!TextUtils.isEmpty(data)) {
            JSONObject json;
            try {
                // Throws JSONException when data is not a JSON object; only that exception is
                // caught below, so the message is dropped after logging.
                json = new JSONObject(data);

                String title = json.has("title") ? json.getString("title") : null;
                String caller = json.has("text") ? json.getString("text") : null;
                String linkId = json.has("Linkedid") ? json.getString("Linkedid") : null;
                String callID = json.has("CallID") ? json.getString("CallID") : null;
                // getInt and getLong also accept numeric strings, so "3" and 3 both yield 3, while
                // a non-numeric value throws and abandons the whole message; getString returns
                // numbers as text.
                int type = json.has("Type") ? json.getInt("Type") : 1;
                String sn = json.has("sn") ? json.getString("sn") : null;
                String name = json.has("Name") ? json.getString("Name") : null;
                long sttamp = json.has("starttimestamp") ? json.getLong("starttimestamp") : 0;
                // Unlike the digit check in the Firebase receiver, a negative value such as -5
                // from the payload is accepted here.
                int ringtimeout = json.has("ringtimeout") ? json.getInt("ringtimeout") : -1;
                int calltype = json.has("calltype") ? json.getInt("calltype") : 0;
                String deletecdr = json.has("deletecdr") ? json.getString("deletecdr") : null;
                int pushdontpop = json.has("pushdontpop") ? json.getInt("pushdontpop") : 0;
                String company = json.has("company") ? json.getString("company") : null;
                String fromcallerName = json.has("fromcallername") ? json.getString("fromcallername") : null;
                String fromcallerid = json.has("fromcallerid") ? json.getString("fromcallerid") : null;
                String isvideocall = json.has("isvideocall") ? json.getString("isvideocall") : null;
                String videopreview = json.has("videopreview") ? json.getString("videopreview") : null;
                Long cnvId = null;
                String fileType = null;
                // The key alone chooses the branch below: a present but non-numeric cnv_id throws
                // rather than falling back to the call constructor.
                if (json.has("cnv_id")) {
                    cnvId = json.getLong("cnv_id");
                    fileType = json.has("file_type") ? json.getString("file_type") : null;
                }
                String transferFrom = json.has("transfer_from") ? json.getString("transfer_from") : null;
                String transferTo = json.has("transfer_to") ? json.getString("transfer_to") : null;
                String msgType = json.has("msg_type") ? json.getString("msg_type") : null;
                // Call fields such as linkId, callID, type and sttamp reach only the first
                // constructor.
                if (cnvId == null) {
                    PushMessageHandler.getInstance().notifyPush(getBaseContext(),
                            new PushMessage(caller, title, linkId, callID, type, sn, name,
                                    "honor", sttamp, ringtimeout, calltype, deletecdr, pushdontpop,
                                    company, fromcallerName, fromcallerid, isvideocall, videopreview));
                } else {
                    PushMessageHandler.getInstance().notifyPush(getBaseContext(), new PushMessage(caller, title, sn,
                            "honor", cnvId, fileType, transferFrom, transferTo, msgType));
                }
            } catch (JSONException e) {
                Logger.error(e, "Honor onPushMsg");
            }
        }
    }

    /**
     * 当系统生成/更新pushToken时的回调
     */
    @Override
    public void onNewToken(String pushToken) {
        // Empty tokens are neither registered nor logged.
        if (!TextUtils.isEmpty(pushToken)) {
            MessageChannelRegistry.dispatch("honor", pushToken);
            Logger.info("Honor token==" + pushToken);
        }
    }

}
