package com.vivo.push.model;

import java.io.Serializable;

/**
 * Stand-in for vivo Push's com.vivo.push.model.UPSNotificationMessage (vivo Push is not served
 * here): a notification the user tapped, with its title and content.
 */
public class UPSNotificationMessage implements Serializable {

    private final String title;
    private final String content;

    public UPSNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
