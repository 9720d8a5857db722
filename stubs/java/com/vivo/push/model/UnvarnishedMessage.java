package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for vivo Push's com.vivo.push.model.UnvarnishedMessage (vivo Push is not served here):
 * a pass-through (transmission) message. getMessage() is its message text, getParams() its
 * parameters.
 */
public class UnvarnishedMessage implements Serializable {

    private final String message;
    private final HashMap<String, String> params;

    public UnvarnishedMessage(String message, Map<String, String> params) {
        this.message = message;
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
