package com.microsoft.identity.client;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.ICurrentAccountResult
 * (com.microsoft.identity.client:msal): the account signed in to a single-account app, or null.
 */
public interface ICurrentAccountResult {

    IAccount getCurrentAccount();
}
