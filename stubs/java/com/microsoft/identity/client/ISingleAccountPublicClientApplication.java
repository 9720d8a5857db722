package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.ISingleAccountPublicClientApplication
 * (com.microsoft.identity.client:msal): a client app with at most one signed-in account.
 */
public interface ISingleAccountPublicClientApplication {

    /** Blocking; not on the main thread. */
    ICurrentAccountResult getCurrentAccount() throws InterruptedException, MsalException;

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    /** Blocking; not on the main thread. */
    boolean signOut() throws MsalException, InterruptedException;

    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);
}
