package com.jaltalin.linkus.utils.multimediacache;

/**
 * A media file could not be reached or cached (address, HTTP status, I/O).
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
