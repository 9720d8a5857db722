package com.microsoft.identity.client;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult
 * (com.microsoft.identity.client:msal): the outcome of a sign-in or token request: the access token
 * and the account it was issued for.
 */
public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
