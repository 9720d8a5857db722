package com.netease.nimlib.sdk.msg;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.io.File;

public class MessageBuilder {
    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessage message = new IMMessage(sessionId, type, msgType);
        message.setFromAccount(ImStore.get().getAccount());
        return message;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    /** An empty message of a session at the given time (used as a query anchor). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.undef);
        message.setTime(time);
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.file);
        message.setAttachment(new FileAttachment(file, displayName));
        message.setContent(displayName);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.image);
        message.setAttachment(new FileAttachment(file, file.getName()));
        return message;
    }

    public static IMMessage createRobotMessage(String sessionId, SessionTypeEnum type, String robotAccount, String text,
                                               String robotType, String content, String target, String params) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.robot);
        message.setContent(text);
        message.setAttachment(new RobotAttachment(robotAccount, robotType, content, target, params));
        return message;
    }

    /** A copy of the message (its type, text and attachment) to send to another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage forward = create(sessionId, type, message.getMsgType());
        forward.setContent(message.getContent());
        forward.setAttachment(message.getAttachment());
        return forward;
    }
}
