package com.jaltalin.linkus.model;

import java.util.Objects;

/**
 * What an avatar is drawn from (the Glide model, passed around as its JSON): the local photo
 * path or uri, the photo's OSS address for download, the name for the letter avatar, whether the
 * full name is shown (message avatars) and whether the photo is drawn blurred.
 */
public class PhotoModel {
    private String photoAddr;
    private String ossPhotoAddr;
    private String name;
    private boolean msg;
    private boolean blur;

    public String getPhotoAddr() {
        return photoAddr;
    }

    public void setPhotoAddr(String photoAddr) {
        this.photoAddr = photoAddr;
    }

    public String getOssPhotoAddr() {
        return ossPhotoAddr;
    }

    public void setOssPhotoAddr(String ossPhotoAddr) {
        this.ossPhotoAddr = ossPhotoAddr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMsg() {
        return msg;
    }

    public void setMsg(boolean msg) {
        this.msg = msg;
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public PhotoModel() {
    }

    public PhotoModel(String photoAddr, String name, boolean msg) {
        this.photoAddr = photoAddr;
        this.name = name;
        this.msg = msg;
    }

    public PhotoModel(String photoAddr, String ossPhotoAddr, boolean blur, String name) {
        this.photoAddr = photoAddr;
        this.ossPhotoAddr = ossPhotoAddr;
        this.blur = blur;
        this.name = name;
    }

    /**
     * Equal models draw the same avatar, so Glide may reuse it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoModel)) return false;
        PhotoModel that = (PhotoModel) o;
        return msg == that.msg && blur == that.blur && Objects.equals(photoAddr, that.photoAddr)
                && Objects.equals(ossPhotoAddr, that.ossPhotoAddr) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoAddr, ossPhotoAddr, name, msg, blur);
    }
}
