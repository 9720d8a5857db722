/*
 * Receives Firebase data messages, reads each known key from the string payload map, and turns
 * them into a PushMessage handed to the shared PushMessageHandler with the source tag "firebase".
 * Numeric keys are parsed only when their text is non-empty digits; otherwise each keeps its
 * default. Whether a parsable cnv_id is present decides which PushMessage constructor is used.
 * Refreshed tokens are forwarded to MessageChannelRegistry under the same tag.
 */
package com.jaltalin.linkus.push.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import log.Logger;

import app.push.PushMessage;
import app.push.PushMessageHandler;
import app.push.MessageChannelRegistry;

import java.util.Map;

public class FirebaseReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("FireBase onMessageReceived    remoteMsg====" + remoteMessage.toString());
        
        Map<String, String> data = remoteMessage.getData();
        // Any exception in parsing or dispatch, such as a digit string too long for int or long,
        // is logged below and the whole message is dropped.
        try {
            String title = data.containsKey("title") ? data.get("title") : null;
            String name = data.containsKey("Name") ? data.get("Name") : null;
            String caller = data.containsKey("text") ? data.get("text") : null;
            String linkId = data.containsKey("Linkedid") ? data.get("Linkedid") : null;
            String callID = data.containsKey("CallID") ? data.get("CallID") : null;
            // Defaults to 1. isDigitsOnly rejects a sign, so "-2" or "3a" keep the default, and
            // the isEmpty check is needed because isDigitsOnly accepts an empty string.
            int type = 1;
            if (data.containsKey("Type")) {
                String temp = data.get("Type");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    type = Integer.parseInt(temp);
                }
            }
            String sn = data.containsKey("sn") ? data.get("sn") : null;
            long time = 0;
            if (data.containsKey("starttimestamp")) {
                String temp = data.get("starttimestamp");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    time = Long.parseLong(temp);
                }
            }
            // Because signed text is rejected, -1 can only come from a missing or unparsable
            // value, never from the payload itself.
            int ringtimeout = -1;
            if (data.containsKey("ringtimeout")) {
                String temp = data.get("ringtimeout");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    ringtimeout = Integer.parseInt(temp);
                }
            }
            int calltype = 0;
            if (data.containsKey("calltype")) {
                String temp = data.get("calltype");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    calltype = Integer.parseInt(temp);
                }
            }
            String deletecdr = data.containsKey("deletecdr") ? data.get("deletecdr") : null;
            int pushdontpop = 0;
            if (data.containsKey("pushdontpop")) {
                String temp = data.get("pushdontpop");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    pushdontpop = Integer.parseInt(temp);
                }
            }
            String company = data.containsKey("company") ? data.get("company") : null;
            String fromcallerName = data.containsKey("fromcallername") ? data.get("fromcallername") : null;
            String fromcallerid = data.containsKey("fromcallerid") ? data.get("fromcallerid") : null;
            String isvideocall = data.containsKey("isvideocall") ? data.get("isvideocall") : null;
            String videopreview = data.containsKey("videopreview") ? data.get("videopreview") : null;
            // cnvId stays null when the value is empty or not digits, yet file_type is still read
            // whenever the cnv_id key exists.
            Long cnvId = null;
            String fileType = null;
            if (data.containsKey("cnv_id")) {
                String temp = data.get("cnv_id");
                if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
                    cnvId = Long.parseLong(temp);
                }
                fileType = data.containsKey("file_type") ? data.get("file_type") : null;
            }
            String transferFrom = data.containsKey("transfer_from") ? data.get("transfer_from") : null;
            String transferTo = data.containsKey("transfer_to") ? data.get("transfer_to") : null;
            String msgType = data.containsKey("msg_type") ? data.get("msg_type") : null;
            // A null cnvId selects the longer constructor with call, timing and video fields.
            // Otherwise the shorter one is used, and linkId, callID, type, time and the other call
            // fields are not passed on.
            if (cnvId == null) {
                PushMessageHandler.getInstance().notifyPush(getBaseContext(),
                        new PushMessage(caller, title, linkId, callID, type, sn, name,
                                "firebase", time, ringtimeout, calltype, deletecdr, pushdontpop,
                                company, fromcallerName, fromcallerid, isvideocall, videopreview));
            } else {
                PushMessageHandler.getInstance().notifyPush(getBaseContext(), new PushMessage(caller, title, sn,
                        "firebase", cnvId, fileType, transferFrom, transferTo, msgType));
            }

        } catch (Exception e) {
            Logger.error(e, "fcm Exception");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Empty tokens are ignored and not registered.
        super.onNewToken(token);
        if (!TextUtils.isEmpty(token)) {
            Logger.info("FirebaseIdReceiver onNewToken===" + token);
            MessageChannelRegistry.dispatch("firebase", token);
        }
    }
}
