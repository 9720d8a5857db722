/*
 * Handles Xiaomi push callbacks. Pass-through messages and notification clicks with JSON content
 * are converted by convertPushMessage and sent to PushMessageHandler. Clicks without content can
 * instead trigger notifyLoginExpired through an "extraInfo" extra. A successful "register"
 * command, reported through either of two callbacks, sends its first argument as the token to
 * MessageChannelRegistry under "xiaomi".
 */
package com.jaltalin.linkus.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.jaltalin.linkus.libs.utils.CollectionUtils;

import log.Logger;

import app.push.MessageChannelRegistry;
import app.push.PushMessage;
import app.push.PushMessageHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xiaomi push call back
 */
public class XiaoMiReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.info("XiaoMi onReceivePassThroughMessage content=="+miPushMessage.getContent());
        // Empty content is skipped without logging any further.
        if (!TextUtils.isEmpty(miPushMessage.getContent())) {
            PushMessage pushMessage = convertPushMessage(miPushMessage);
            PushMessageHandler.getInstance().notifyPush(context, pushMessage);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getContent())) {
            Logger.info("XiaoMi onNotificationMessageClicked content=="+miPushMessage.getContent());
            PushMessage pushMessage = convertPushMessage(miPushMessage);
            if (pushMessage != null) {
                // Clicked messages are marked with notify type 2 before dispatch. Pass-through
                // messages are dispatched without this call, so the two paths can be told apart
                // downstream.
                pushMessage.setNotifyType(2);
                PushMessageHandler.getInstance().notifyPush(context, pushMessage);
            }
        } else {
            if (CollectionUtils.isNotEmpty(miPushMessage.getExtra())) {
                String extraInfoStr = miPushMessage.getExtra().get("extraInfo");
                Logger.info("XiaoMi onNotificationMessageClicked extraInfoStr=="+extraInfoStr);
                if (!TextUtils.isEmpty(extraInfoStr)) {
                    PushMessageHandler.getInstance().notifyLoginExpired(context, extraInfoStr);
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        Logger.info("onReceiveRegisterResult XiaoMi code==="+commandMessage.getResultCode()+" Reason=="+commandMessage.getReason());
        // Only the "register" command with result code 0 dispatches a token. Every other command
        // or failure code is just logged.
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                //token
                List<String> commandArguments = commandMessage.getCommandArguments();
                // The token is the first command argument. It is null when the argument list is
                // null or empty.
                String cmdArg1 = ((commandArguments != null && commandArguments.size() > 0) ? commandArguments.get(0) : null);
                Logger.info("XiaoMi token2==="+cmdArg1);
                MessageChannelRegistry.dispatch("xiaomi", cmdArg1);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        List<String> commandArguments = commandMessage.getCommandArguments();
        // This is the same lookup of the first argument as in onReceiveRegisterResult. It happens
        // before the command check so that the log line below can show it for every command.
        String cmdArg1 = ((commandArguments != null && commandArguments.size() > 0) ? commandArguments.get(0) : null);
        Logger.info("onCommandResult XiaoMi code==="+commandMessage.getResultCode()+" Reason=="+commandMessage.getReason()+" cmdArg1=="+cmdArg1);
        // This repeats the token dispatch of onReceiveRegisterResult, so a successful registration
        // reported through either callback reaches the registry.
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0L) {
                //token
                Logger.info("XiaoMi token1==="+cmdArg1);
                MessageChannelRegistry.dispatch("xiaomi", cmdArg1);
            }
        }

    }

    /**
     * Parses the message content with the same keys and defaults as the Huawei service. It returns
     * null when the JSON is malformed or a value has the wrong type.
     */
    private PushMessage convertPushMessage(MiPushMessage miPushMessage) {
        PushMessage pushMessage = null;
        try {
            JSONObject json = new JSONObject(miPushMessage.getContent());
            String title = json.has("title") ? json.getString("title") : null;
            String text = json.has("text") ? json.getString("text") : null;
            String linkedid = json.has("Linkedid") ? json.getString("Linkedid") : null;
            String callid = json.has("CallID") ? json.getString("CallID") : null;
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
            // Unlike the Huawei service, "file_type" is never read here, so conversation messages
            // are always built with a null file type.
            if(json.has("cnv_id")) {
                conversationId = json.getLong("cnv_id");
            }
            String transferFrom = json.has("transfer_from") ? json.getString("transfer_from") : null;
            String transferTo = json.has("transfer_to") ? json.getString("transfer_to") : null;
            String msgType = json.has("msg_type") ? json.getString("msg_type") : null;

            if(conversationId == null) {
                pushMessage = new PushMessage(text, title, linkedid, callid, type, sn, name, "xiaomi", starttimestamp,
                        ringtimeout, calltype, deletecdr, pushdontpop, company, fromcallername, fromcallerid, isVideocall, videopreview);
            } else {
                pushMessage = new PushMessage(text, title, sn, "xiaomi", conversationId, null, transferFrom, transferTo, msgType);
            }

        } catch (JSONException e) {
            Logger.error(e, "convertPushMessage");
        }

        return pushMessage;

    }
}
