/*
 * Carries one conversation between the PBX JSON and the list and chat screens. Fields are filled
 * by matching names, and only compareTo holds logic. Sorting a list in natural order places rows
 * by ascending last_msg_id, and a reversed comparator gives the opposite order. Everything else is
 * read and written as given, with no checks.
 */
package com.jaltalin.linkus.message.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A PBX message conversation (keys = field names of the conversation JSON): its id, channel type
 * ("sms", "whatsapp" ...), the other party (to_user), the channel number it came through (source),
 * its last message, unread count and flags (1 = set). last marks the last row of a list.
 * Conversations sort by their last message (oldest first).
 */
public class ConversationVo implements Serializable, Comparable<ConversationVo> {
    private long id;
    private String type;
    private UserVo to_user;
    private UserVo source;
    private String msg_body;
    private int msg_type;
    private String param;
    /**
     * Parsed file objects for the last message. The list stays null until something sets it.
     */
    private List<FileVo> filesVoList;
    /**
     * These four flags are ints, so a check must compare with 1 and not treat them as booleans.
     * When never set they are 0.
     */
    private int is_archived;
    private int is_dealtwith;
    private int is_muted;
    private int is_transfered;
    /**
     * This is the only sort key. Two conversations with the same last_msg_id compare as equal, so
     * a sorted set such as TreeSet would keep just one of them.
     */
    private long last_msg_id;
    private int unReadCount;
    /**
     * A display flag set for the list, not part of the conversation data. It is a boolean, unlike
     * the int flags above.
     */
    private boolean last;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserVo getTo_user() {
        return to_user;
    }

    public void setTo_user(UserVo to_user) {
        this.to_user = to_user;
    }

    public UserVo getSource() {
        return source;
    }

    public void setSource(UserVo source) {
        this.source = source;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public List<FileVo> getFilesVoList() {
        return filesVoList;
    }

    public void setFilesVoList(List<FileVo> filesVoList) {
        this.filesVoList = filesVoList;
    }

    public int getIs_archived() {
        return is_archived;
    }

    public void setIs_archived(int is_archived) {
        this.is_archived = is_archived;
    }

    public int getIs_dealtwith() {
        return is_dealtwith;
    }

    public void setIs_dealtwith(int is_dealtwith) {
        this.is_dealtwith = is_dealtwith;
    }

    public int getIs_muted() {
        return is_muted;
    }

    public void setIs_muted(int is_muted) {
        this.is_muted = is_muted;
    }

    public int getIs_transfered() {
        return is_transfered;
    }

    public void setIs_transfered(int is_transfered) {
        this.is_transfered = is_transfered;
    }

    public long getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(long last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public int compareTo(ConversationVo o) {
        // Long.compare returns the sign without the overflow that subtracting two longs and
        // casting to int could give. Example: ids 5 and 9 give a negative result, so 5 sorts
        // before 9.
        return Long.compare(last_msg_id, o.last_msg_id);
    }
}
