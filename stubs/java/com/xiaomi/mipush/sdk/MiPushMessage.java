package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Xiaomi Push's com.xiaomi.mipush.sdk.MiPushMessage (not served here): one message
 * from Xiaomi's push server: its content string (the app sends JSON) and its extras.
 */
public class MiPushMessage implements Serializable {

    private final String content;
    private final HashMap<String, String> extra;

    MiPushMessage(String content, Map<String, String> extra) {
        this.content = content;
        this.extra = extra != null ? new HashMap<>(extra) : new HashMap<>();
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
