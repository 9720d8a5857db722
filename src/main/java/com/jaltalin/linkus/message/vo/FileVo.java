package com.jaltalin.linkus.message.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A file attached to a PBX message (keys = field names of the message JSON): its id on the PBX
 * (also its local file name), name, size in bytes and MIME type, plus its local download state.
 */
public class FileVo implements Serializable {
    private String id;
    private String name;
    private long size;
    private String type;
    @JSONField(serialize = false, deserialize = false)
    private FileDownloadState fileDownloadState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FileDownloadState getFileDownloadState() {
        return fileDownloadState;
    }

    public void setFileDownloadState(FileDownloadState fileDownloadState) {
        this.fileDownloadState = fileDownloadState;
    }
}
