package com.jaltalin.linkus.crash;

import java.io.File;

import log.Logger;

/**
 * Native crash capture: crashes in the native SDK are written as minidumps into the given
 * directory. Here the native library is replaced by the SDK stand-in, so only the directory is
 * prepared and remembered.
 */
public final class NativeBreakpad {

    private static String dumpDir;

    private NativeBreakpad() {
    }

    public static void init(String dir) {
        File file = new File(dir);
        if (!file.exists() && !file.mkdirs()) {
            Logger.info("NativeBreakpad cannot create %s", dir);
            return;
        }
        dumpDir = dir;
        Logger.info("NativeBreakpad dumps go to %s", dumpDir);
    }
}
