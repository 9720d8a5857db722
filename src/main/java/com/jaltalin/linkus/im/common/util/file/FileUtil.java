/*
 * Takes the file name off a path by cutting at its last slash.
 */
package com.jaltalin.linkus.im.common.util.file;

public class FileUtil {

    /** The last part of a path. */
    public static String getFileNameFromPath(String filepath) {
        if (filepath == null) {
            return null;
        }
        int slash = filepath.lastIndexOf('/');
        // "a/b.jpg" gives "b.jpg", and a path ending in a slash gives "".
        return slash >= 0 ? filepath.substring(slash + 1) : filepath;
    }
}
