/*
 * Receives data messages from the HMS push channel, parses each JSON payload into a PushMessage
 * and passes it to PushMessageHandler, and forwards each new non-empty token to
 * MessageChannelRegistry under the "huawei" key. A payload becomes a conversation message when it
 * carries "cnv_id", and a call or notification message otherwise. Unparsable JSON is logged and
 * dropped. The superclass handler runs after this handling whatever the outcome.
 */
package com.jaltalin.linkus.push.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.RemoteMessage;
import com.netease.nimlib.sdk.mixpush.HWPushMessageService;

import app.push.MessageChannelRegistry;
import app.push.PushMessage;
import app.push.PushMessageHandler;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiPushService extends HWPushMessageService {

    //Receiving data messages from the HMS Core server
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData();
        Logger.info("HuaWei onPushMsg==" + message);

        // A null or empty payload skips parsing entirely and goes straight to the superclass call
        // below.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject json = new JSONObject(message);
                String title = json.has("title") ? json.getString("title") : null;
                String text = json.has("text") ? json.getString("text") : null;
                String linkedid = json.has("Linkedid") ? json.getString("Linkedid") : null;
                String callid = json.has("CallID") ? json.getString("CallID") : null;
                // Each key is read only when present, so a missing key takes a default instead of
                // throwing: Type 1, starttimestamp 0, ringtimeout -1, calltype 0, pushdontpop 0,
                // and null for strings. A key that is present but has the wrong type, for example
                // "Type":"abc", still throws and drops the whole message.
                int type = json.has("Type") ? json.getInt("Type") : 1;
                String sn = json.has("sn") ? json.getString("sn") : null;
                String name = json.has("Name") ? json.getString("Name") : null;
                long starttimestamp = json.has("starttimestamp") ? json.getLong("starttimestamp") : 0;
                int ringtimeout = json.has("ringtimeout") ? json.getInt("ringtimeout") : -1;
                int calltype = json.has("calltype") ? json.getInt("calltype") : 0;
                String deletecdr = json.has("deletecdr") ? json.getString("deletecdr") : null;
                int pushdontpop = json.has("pushdontpop") ? json.getInt("pushdontpop") : 0;

                String company = json.has("company") ? json.getString("company") : null;
                String fromcallername = json.has("fromcallername") ? json.getString("fromcallername") : null;
                String fromcallerid = json.has("fromcallerid") ? json.getString("fromcallerid") : null;
                String isVideocall = json.has("isvideocall") ? json.getString("isvideocall") : null;
                String videopreview = json.has("videopreview") ? json.getString("videopreview") : null;
                // conversation message
                Long conversationId = null;
                String fileType = null;
                if(json.has("cnv_id")) {
                    conversationId = json.getLong("cnv_id");
                    // "file_type" is only looked at when "cnv_id" exists, so it is ignored on call
                    // messages.
                    if (json.has("file_type")) {
                        fileType = json.getString("file_type");
                    }
                }
                String transferFrom = json.has("transfer_from") ? json.getString("transfer_from") : null;
                String transferTo = json.has("transfer_to") ? json.getString("transfer_to") : null;
                String msgType = json.has("msg_type") ? json.getString("msg_type") : null;

                PushMessage pushMessage;
                // A Huawei payload with "cnv_id" 42 takes the nine-argument conversation form, and
                // the call-related fields read above are discarded. A payload without it keeps
                // those fields and ignores the transfer and msg_type values.
                if(conversationId == null) {
                    pushMessage = new PushMessage(text, title, linkedid, callid, type, sn, name, "huawei", starttimestamp,
                            ringtimeout, calltype, deletecdr, pushdontpop, company, fromcallername, fromcallerid, isVideocall, videopreview);
                    PushMessageHandler.getInstance().notifyPush(getBaseContext(), pushMessage);
                } else {
                    pushMessage = new PushMessage(text, title, sn, "huawei", conversationId, fileType, transferFrom, transferTo, msgType);
                    PushMessageHandler.getInstance().notifyPush(getBaseContext(), pushMessage);
                }
            } catch (JSONException e) {
                // Nothing is dispatched when parsing fails, so the message is lost apart from this
                // log entry.
                Logger.error(e, "huawei onPushMsg");
            }
        }

        // This call sits outside the try block, so the superclass sees every message, including
        // empty and malformed ones.
        super.onMessageReceived(remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty token is neither registered nor logged.
        if (!TextUtils.isEmpty(token)) {
            MessageChannelRegistry.dispatch("huawei", token);
            Logger.info("HuaWei token=="+token);
        }
    }
}
