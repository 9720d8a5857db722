package com.jaltalin.linkus.message.vo;

/**
 * One part of a message shown in a bubble: its text or one of its files.
 */
public class HybridVo {
    private String msg_body;
    private FileVo fileVo;

    public String getMsg_body() {
        return msg_body;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public FileVo getFileVo() {
        return fileVo;
    }

    public void setFileVo(FileVo fileVo) {
        this.fileVo = fileVo;
    }
}
