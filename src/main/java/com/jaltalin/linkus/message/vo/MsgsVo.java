package com.jaltalin.linkus.message.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One PBX message (keys = field names of the message JSON). delivery_status: 0 sending, 1 sent,
 * 2 and 3 failed; msg_type 0 = a text and/or files, other types are notices (their data in param);
 * send_time in seconds.
 * send: sent from this side; unPickup/unDealWith: its conversation is not yet picked up / dealt
 * with; transferQueue: it was sent to a queue.
 */
public class MsgsVo implements Serializable {
    private long msg_id = -1;
    private long cnv_id;
    private String request_id;
    private int msg_type;
    private String msg_body;
    private String param;
    private long send_time;
    private int delivery_status;
    private UserVo sender;
    /**
     * The files as the message JSON holds them (JSON text).
     */
    private String files;
    private List<FileVo> filesVoList;
    private boolean send;
    private boolean unPickup;
    private boolean unDealWith;
    private boolean transferQueue;

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public long getCnv_id() {
        return cnv_id;
    }

    public void setCnv_id(long cnv_id) {
        this.cnv_id = cnv_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public int getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    public UserVo getSender() {
        return sender;
    }

    public void setSender(UserVo sender) {
        this.sender = sender;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public List<FileVo> getFilesVoList() {
        return filesVoList;
    }

    public void setFilesVoList(List<FileVo> filesVoList) {
        this.filesVoList = filesVoList;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isUnPickup() {
        return unPickup;
    }

    public void setUnPickup(boolean unPickup) {
        this.unPickup = unPickup;
    }

    public boolean isUnDealWith() {
        return unDealWith;
    }

    public void setUnDealWith(boolean unDealWith) {
        this.unDealWith = unDealWith;
    }

    public boolean isTransferQueue() {
        return transferQueue;
    }

    public void setTransferQueue(boolean transferQueue) {
        this.transferQueue = transferQueue;
    }
}
