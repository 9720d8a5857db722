package com.microsoft.identity.client.exception;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException
 * (com.microsoft.identity.client:msal; Microsoft's sign-in servers can't be reached here): a sign-in
 * or token request failed; the error code says why.
 */
public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
