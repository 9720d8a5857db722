package com.jaltalin.linkus.im.common.util.storage;

import com.jaltalin.linkus.im.api.NimUIKit;

import java.io.File;

public class StorageUtil {

    /** The path to write a file of that kind to, under the IM cache folder (the folder is made). */
    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(NimUIKit.getCacheDir(), type.getStoragePath());
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
