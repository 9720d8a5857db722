package com.android.volley;

/**
 * Stand-in for Volley's com.android.volley.VolleyError: why a request failed (an I/O error, a
 * status other than 2xx, or a body that does not parse), with the HTTP status when there was one.
 */
public class VolleyError extends Exception {
    public final int statusCode;

    public VolleyError(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
