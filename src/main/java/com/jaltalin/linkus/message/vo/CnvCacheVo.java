/*
 * A serializable holder for the conversation one chat screen opens on. It holds either the values
 * needed to start one (channel, type, the number it is with and the sending number) or the
 * ConversationVo once it exists, plus a UserVo. Being Serializable lets it travel in an Intent or
 * Bundle. Java serialization then also needs the UserVo, if set, to be serializable.
 */
package com.jaltalin.linkus.message.vo;

import java.io.Serializable;

/**
 * The conversation a chat screen shows: its id (-1 before the first message), channel, type and the
 * number it is with, or the conversation itself once known.
 */
public class CnvCacheVo implements Serializable {
    /**
     * Starts at -1 so a conversation with no id yet differs from a default 0. Any check for a new
     * conversation must compare with -1.
     */
    private long cnvId = -1;
    private String channel;
    private String type;
    private String to;
    private String did_number;
    private String name;
    private ConversationVo conversationVo;
    private UserVo userVo;

    public long getCnvId() {
        return cnvId;
    }

    public void setCnvId(long cnvId) {
        this.cnvId = cnvId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getDid_number() {
        return did_number;
    }

    public void setDid_number(String did_number) {
        this.did_number = did_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConversationVo getConversationVo() {
        return conversationVo;
    }

    public void setConversationVo(ConversationVo conversationVo) {
        this.conversationVo = conversationVo;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }
}
