package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.AuthenticationCallback
 * (com.microsoft.identity.client:msal): told, on the main thread, how an interactive sign-in or
 * token request ended.
 */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
