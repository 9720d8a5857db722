package com.jaltalin.linkus.message.vo;

import java.io.Serializable;

/**
 * A message as a row of the chat list: the message, its avatar photo JSON, whether it is mine, and
 * whether it opens a group (first) and shows its time. Rows sort by send time.
 */
public class MsgWrapVo implements Comparable<MsgWrapVo>, Serializable {
    private long send_time;
    private MsgsVo msgsVo;
    private String photoPath;
    private boolean self;
    private boolean first;
    private boolean showTime;

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public MsgsVo getMsgsVo() {
        return msgsVo;
    }

    public void setMsgsVo(MsgsVo msgsVo) {
        this.msgsVo = msgsVo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public int compareTo(MsgWrapVo o) {
        return Long.compare(send_time, o.send_time);
    }
}
