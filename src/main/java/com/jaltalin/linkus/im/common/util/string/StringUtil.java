package com.jaltalin.linkus.im.common.util.string;

import java.util.UUID;

public class StringUtil {

    /** A random UUID as 32 hex digits. */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
