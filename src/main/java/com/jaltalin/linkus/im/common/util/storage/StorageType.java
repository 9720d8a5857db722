package com.jaltalin.linkus.im.common.util.storage;

/** The kinds of files the IM screens write, each in its own folder. */
public enum StorageType {
    TYPE_TEMP("temp/");

    private final String storageDirectoryPath;

    StorageType(String path) {
        this.storageDirectoryPath = path;
    }

    public String getStoragePath() {
        return storageDirectoryPath;
    }
}
