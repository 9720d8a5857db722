package com.jaltalin.linkus.im.common.util.file;

import android.text.TextUtils;

import java.io.File;

/** Files of message attachments on this device. */
public class AttachmentStore {

    /** Deletes the file; false when there was none. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }
}
