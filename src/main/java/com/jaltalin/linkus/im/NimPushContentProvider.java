/*
 * Turns an outgoing IM message into the text and payload map that the SDK sends as an offline
 * push. convertContent reduces any message to plain text: emoji-stripped text, a type label for
 * media and unknown types, the bracketed file name, or the stored content of a tip. getPayload
 * wraps a length-limited version of that text in an apsField alert with a title, an extraInfo map
 * with the session type and ID, and the hwField, honorField and vivoField entries. Each of those
 * three entries carries the same deep-link intent to the pushscheme URL. getPushContent returns
 * the untruncated text, and getPushPayload returns the map, or null for a null message.
 */
package com.jaltalin.linkus.im;

import android.content.Intent;
import android.net.Uri;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.api.model.main.CustomPushContentProvider;
import com.jaltalin.linkus.im.business.session.emoji.MoonUtil;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NimPushContentProvider implements CustomPushContentProvider {


    //推送内容只用文本表示，需要自行去掉IMMessage中的emoji表情
    private String convertContent(IMMessage message) {
        String sessionContent = "";
        switch (message.getMsgType()) {
            case text:
                // Text content goes through the emoji replacement with the application context, so
                // the push shows only text.
                sessionContent = MoonUtil.replacePushContentEmoji(App.getInstance().getAppContext(),message.getContent());
                break;
            case image:
                sessionContent = ImCache.getMsgTypeName(MsgTypeEnum.image);
                break;
            case video:
                sessionContent = ImCache.getMsgTypeName(MsgTypeEnum.video);
                break;
            case file:
                // For the file type the attachment is cast to FileAttachment; a display name such
                // as report.pdf becomes "[report.pdf]".
                FileAttachment fileAttachment = (FileAttachment)message.getAttachment();
                sessionContent = String.format("[%s]", fileAttachment.getDisplayName());
                break;
            case tip:
                List<String> uuids = new ArrayList<>();
                uuids.add(message.getUuid());
                // A tip is queried again by its uuid through a blocking call on the calling
                // thread, and the first hit's content is used; with no hit the generic tip type
                // label is used instead.
                List<IMMessage> messages = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuids);
                if (messages != null && messages.size() > 0) {
                    sessionContent = messages.get(0).getContent();
                } else {
                    sessionContent = ImCache.getMsgTypeName(MsgTypeEnum.tip);
                }
                break;
            // Every message type not listed above gets the same label as a custom message.
            default:
                sessionContent = ImCache.getMsgTypeName(MsgTypeEnum.custom);
                break;
        }
        return sessionContent;
    }

    /**
     * The body is cut to the configured maximum plus "..."; with a maximum of 10, a 15-character
     * body becomes its first 10 characters plus "...", 13 in all, while a body of exactly 10 stays
     * unchanged.
     */
    private String getLimitBody(IMMessage message) {
        String body = convertContent(message);
        int max = NimUIKitImpl.getOptions().maxPushContentLength;
        if (body.length() >max){
            body = body.substring(0, max) + "...";
        }
        return body;
    }

    private Map<String, Object> getPayload(IMMessage message) {
        if (message == null) {
            return null;
        }
        Map<String, Object> payload = new HashMap<>();
        Map<String, Object> apsField = new HashMap<>();
        Map<String, Object> alert = new HashMap<>();
        Map<String, Object> extraInfo = new HashMap<>();
        String sessionId = null;
        // Outside the Team and P2P branches, sessionType stays 0 and sessionId stays null, so
        // alert and extraInfo stay empty; String.format still builds deep links that read
        // sessionID=null&sessionType=0.
        int sessionType = 0;//防止无法枚举到的情况
        if (message.getSessionType() == SessionTypeEnum.Team) {
            sessionId = message.getSessionId();
            sessionType = 2;
            extraInfo.put("type", 2);
            extraInfo.put("sessionID", message.getSessionId());
            // The team lookup blocks; a team not found locally yields an empty name.
            Team team = NIMSDK.getTeamService().queryTeamBlock(message.getSessionId());
            String teamName = team != null ? team.getName() : "";
            // The team name is the title only when TeamHelper reports it as edited; otherwise the
            // localized group-chat string is used.
            alert.put("title", TeamHelper.isEditedName(message.getSessionId()) ? teamName : ImCache.getContext().getString(R.string.im_group_chat));
            String msgBody = getLimitBody(message);
            // The group body is prefixed with the current account's nickname, giving the form
            // "nick : text".
            String nickname = ImCache.getNickNameByImId(ImCache.getAccount());
            alert.put("body", nickname + " : " + msgBody);
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            // For P2P the session ID is the current account rather than message.getSessionId(),
            // both in extraInfo and in the deep link.
            sessionId = ImCache.getAccount();
            sessionType = 1;
            extraInfo.put("type", 1);
            extraInfo.put("sessionID", ImCache.getAccount());// 当前账号
            String msgBody = getLimitBody(message);
            alert.put("body", msgBody);
            String nickname = ImCache.getNickNameByImId(ImCache.getAccount());
            alert.put("title", nickname); // 当前账号的昵称
        }
        // Resulting shape: apsField holds alert (title, body), extraInfo holds type and sessionID,
        // and each channel setter adds its own top-level key.
        apsField.put("alert", alert);
        payload.put("apsField", apsField);
        payload.put("extraInfo", extraInfo);
        setHwField(payload, sessionType, sessionId);
        setHonorField(payload, sessionType, sessionId);
        setVivoField(payload, sessionType, sessionId);
        return payload;
    }

    // 设置荣耀通道参数
    private void setHonorField(Map<String, Object> payload, int sessionType, String sessionId){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = String.format("pushscheme://com.jaltalin.linkus/deeplink?sessionID=%s&sessionType=%s", sessionId, sessionType);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String strIntent = intent.toUri(Intent.URI_INTENT_SCHEME);
        JSONObject clickAction = new JSONObject();
        JSONObject notificationField = new JSONObject();
        JSONObject honorField = new JSONObject();
        try {
            // If building the JSON throws, the honorField key is simply left out of the payload
            // while the other keys stay.
            clickAction.putOpt("type", 1).putOpt("intent", strIntent);
            notificationField.putOpt("clickAction", clickAction);
            honorField.putOpt("notification", notificationField);
            payload.put("honorField", honorField);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }
    // 设置华为通道参数
    private void setHwField(Map<String, Object> payload, int sessionType, String sessionId) {
        // Same deep-link intent as the honorField entry; only the JSON layout differs, with
        // click_action placed directly under hwField.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = String.format("pushscheme://com.jaltalin.linkus/deeplink?sessionID=%s&sessionType=%s", sessionId, sessionType);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String strIntent = intent.toUri(Intent.URI_INTENT_SCHEME);
        JSONObject clickAction = new JSONObject();
        JSONObject hwField = new JSONObject();
        try {
            clickAction.putOpt("type", 1).putOpt("intent", strIntent);
            hwField.putOpt("click_action", clickAction);
            payload.put("hwField", hwField);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }
    // 设置vivo通道参数
    private void setVivoField(Map<String, Object> payload, int sessionType, String sessionId){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = String.format("pushscheme://com.jaltalin.linkus/deeplink?sessionID=%s&sessionType=%s", sessionId, sessionType);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String strIntent = intent.toUri(Intent.URI_INTENT_SCHEME);
        JSONObject vivoField = new JSONObject();
        try {
            // vivoField takes the serialized intent as skipContent, and its other options are
            // given as strings rather than numbers.
            vivoField.putOpt("skipContent", strIntent)
                    .putOpt("skipType", "4")
                    .putOpt("classification", "1")
                    .putOpt("category", "IM");
            payload.put("vivoField", vivoField);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPushContent(IMMessage message) {
        // Unlike the alert body in the payload, this text is not truncated.
        return convertContent(message);
    }

    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        return getPayload(message);
    }



}
