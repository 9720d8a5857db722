package com.microsoft.identity.client;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.IAccount (com.microsoft.identity.client:msal):
 * the signed-in account.
 */
public interface IAccount {

    String getUsername();
}
