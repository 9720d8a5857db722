/*
 * Plain string holder of an IM account: an id, a token, an app key, a type, a status, a revoke
 * time and a file size. Every value is text, so callers parse numbers themselves and must handle
 * null for any key that was absent when the object was filled.
 */
package com.jaltalin.linkus.model;

/**
 * The IM account of the logged-in extension, kept (encrypted JSON) under "im_info".
 */
public class ImInfoModel {
    private String imId;
    private String imToken;
    private String imAppkey;
    private String imType;
    private String imStatus;
    private String imRevokeTime;
    /**
     * The size is text: parse it before comparing against a file's length, and expect null when it
     * was never set.
     */
    private String imfilesize;

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImAppkey() {
        return imAppkey;
    }

    public void setImAppkey(String imAppkey) {
        this.imAppkey = imAppkey;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImStatus() {
        return imStatus;
    }

    public void setImStatus(String imStatus) {
        this.imStatus = imStatus;
    }

    public String getImRevokeTime() {
        return imRevokeTime;
    }

    public void setImRevokeTime(String imRevokeTime) {
        this.imRevokeTime = imRevokeTime;
    }

    public String getImfilesize() {
        return imfilesize;
    }

    public void setImfilesize(String imfilesize) {
        this.imfilesize = imfilesize;
    }
}
