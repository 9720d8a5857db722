/*
 * Tells whether two files hold the same bytes by comparing their digests. The private digest
 * method computes each one by streaming the file through MessageDigest in 8 KB blocks.
 */
package com.jaltalin.linkus.libs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import log.Logger;

/**
 * File digests.
 */
public class HashUtils {

    public enum Algorithm {
        MD5("MD5");

        private final String name;

        Algorithm(String name) {
            this.name = name;
        }
    }

    /** True when both files exist and have the same digest. */
    public static boolean compare(Algorithm algorithm, File a, File b) {
        byte[] da = digest(algorithm, a);
        byte[] db = digest(algorithm, b);
        // A null digest from a missing file, a directory or a read error gives false, so two
        // missing files never compare equal.
        return da != null && db != null && Arrays.equals(da, db);
    }

    private static byte[] digest(Algorithm algorithm, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The enum's name is the algorithm name handed to getInstance. A failure there is
            // caught and logged just like a read error.
            MessageDigest digest = MessageDigest.getInstance(algorithm.name);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            Logger.error(e, "digest %s", file);
            return null;
        }
    }
}
