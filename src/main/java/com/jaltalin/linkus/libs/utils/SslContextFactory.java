package com.jaltalin.linkus.libs.utils;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * The TLS context of the app's HTTPS clients: the platform's protocols, key managers and
 * trusted certificates.
 */
public class SslContextFactory {

    public static SSLContext create() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS not available", e);
        }
    }
}
