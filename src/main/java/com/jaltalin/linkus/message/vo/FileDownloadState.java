/*
 * A snapshot of one file's download, built by one of two constructors. Fields have getters but no
 * setters, so a new state means a new object. equals and hashCode cover all five fields, so two
 * snapshots with the same numbers are equal.
 */
package com.jaltalin.linkus.message.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Download state of a message file: 0 not downloaded, 1 downloading, 2 downloaded, 3 failed,
 * 4 no file; while downloading, the progress (percent) and bytes so far of the whole.
 */
public class FileDownloadState implements Serializable {
    private String id;
    private int state;
    private int progress;
    private long currentBytes;
    private long contentLength;

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public FileDownloadState(String id, int state) {
        this.id = id;
        this.state = state;
        // Only state 2 starts at 100. Every other state, including 3 (failed), starts at 0, and
        // both byte counts stay 0.
        this.progress = state == 2 ? 100 : 0;
    }

    /**
     * A download in progress.
     */
    public FileDownloadState(String id, int progress, long currentBytes, long contentLength) {
        this.id = id;
        // The state is forced to 1. progress is stored as passed and not derived from the bytes,
        // so 512 of 1024 bytes shows 50 only if the caller computed 50.
        this.state = 1;
        this.progress = progress;
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileDownloadState)) return false;
        FileDownloadState that = (FileDownloadState) o;
        return state == that.state && progress == that.progress && currentBytes == that.currentBytes
                && contentLength == that.contentLength && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the two consistent for use as map keys or in
        // sets.
        return Objects.hash(id, state, progress, currentBytes, contentLength);
    }
}
