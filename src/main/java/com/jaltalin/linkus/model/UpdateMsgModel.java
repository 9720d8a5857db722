/*
 * A mutable bean with only the implicit no-argument constructor, filled field by field through its
 * setters and passed along as Serializable. It holds no logic of its own.
 */
package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * The app's latest release as the update server reports it.
 */
public class UpdateMsgModel implements Serializable {
    private String latestVersion;
    private String description;
    private String downloadFileUrl;
    /**
     * Set by whoever fills the bean; nothing here compares latestVersion with the installed
     * version, so callers read this flag rather than the version text.
     */
    private boolean needToUpdate;

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadFileUrl() {
        return downloadFileUrl;
    }

    public void setDownloadFileUrl(String downloadFileUrl) {
        this.downloadFileUrl = downloadFileUrl;
    }

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }
}
